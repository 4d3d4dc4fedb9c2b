/*
 * Native part of com.elravia.coolify.CoolifyExec: battery readings from
 * /sys/class/power_supply into the object's m* fields, and a subprocess on a
 * pseudo-terminal for the root shell.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/wait.h>

#define PS "/sys/class/power_supply/"

/* Reads a file's first line into buf without the newline; -1 if it cannot be read. */
static int read_line(const char *path, char *buf, int size)
{
	int fd = open(path, O_RDONLY);
	int n;
	if (fd < 0)
		return -1;
	n = read(fd, buf, size - 1);
	close(fd);
	if (n < 0)
		return -1;
	buf[n] = 0;
	buf[strcspn(buf, "\n")] = 0;
	return n;
}

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

/* 0 if the file cannot be read. */
static int set_int(JNIEnv *env, jobject obj, const char *name, const char *path, int divisor)
{
	char buf[64];
	if (read_line(path, buf, sizeof buf) < 0)
		return 0;
	(*env)->SetIntField(env, obj, field(env, obj, name, "I"), atoi(buf) / divisor);
	return 1;
}

static void set_bool(JNIEnv *env, jobject obj, const char *name, const char *path)
{
	char buf[64];
	if (read_line(path, buf, sizeof buf) >= 0)
		(*env)->SetBooleanField(env, obj, field(env, obj, name, "Z"), atoi(buf) != 0);
}

static void set_string(JNIEnv *env, jobject obj, const char *name, const char *path)
{
	char buf[128];
	if (read_line(path, buf, sizeof buf) >= 0)
		(*env)->SetObjectField(env, obj, field(env, obj, name, "Ljava/lang/String;"),
				(*env)->NewStringUTF(env, buf));
}

/* Sets the field to 1 + the text's place in names (1 for a text not listed: "Unknown"). */
static void set_code(JNIEnv *env, jobject obj, const char *name, const char *path,
		const char *const *names)
{
	char buf[64];
	int i;
	if (read_line(path, buf, sizeof buf) < 0)
		return;
	for (i = 0; names[i] && strcmp(names[i], buf); i++)
		;
	(*env)->SetIntField(env, obj, field(env, obj, name, "I"), names[i] ? i + 1 : 1);
}

/* BatteryManager.BATTERY_STATUS_* and BATTERY_HEALTH_* in code order from 1. */
static const char *const status_names[] = {
	"Unknown", "Charging", "Discharging", "Not charging", "Full", NULL
};
static const char *const health_names[] = {
	"Unknown", "Good", "Overheat", "Dead", "Over voltage", "Unspecified failure", "Cold", NULL
};

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_temperature(JNIEnv *env, jobject obj)
{
	/* tenths of a degree Celsius */
	if (!set_int(env, obj, "mBatteryTemperature", PS "battery/temp", 1))
		set_int(env, obj, "mBatteryTemperature", PS "battery/batt_temp", 1);
}

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_level(JNIEnv *env, jobject obj)
{
	set_int(env, obj, "mBatteryLevel", PS "battery/capacity", 1);
}

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_status(JNIEnv *env, jobject obj)
{
	set_code(env, obj, "mBatteryStatus", PS "battery/status", status_names);
}

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_health(JNIEnv *env, jobject obj)
{
	set_code(env, obj, "mBatteryHealth", PS "battery/health", health_names);
}

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_plugtype(JNIEnv *env, jobject obj)
{
	set_bool(env, obj, "mAcOnline", PS "ac/online");
	set_bool(env, obj, "mUsbOnline", PS "usb/online");
}

/* The raw health text. */
JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_coolify(JNIEnv *env, jobject obj)
{
	set_string(env, obj, "mCoolify", PS "battery/health");
}

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_battery_1update(JNIEnv *env, jobject obj)
{
	Java_com_elravia_coolify_CoolifyExec_temperature(env, obj);
	Java_com_elravia_coolify_CoolifyExec_level(env, obj);
	Java_com_elravia_coolify_CoolifyExec_status(env, obj);
	Java_com_elravia_coolify_CoolifyExec_health(env, obj);
	Java_com_elravia_coolify_CoolifyExec_plugtype(env, obj);
	set_bool(env, obj, "mBatteryPresent", PS "battery/present");
	/* microvolts in sysfs, millivolts like BatteryManager.EXTRA_VOLTAGE */
	set_int(env, obj, "mBatteryVoltage", PS "battery/voltage_now", 1000);
	set_string(env, obj, "mBatteryTechnology", PS "battery/technology");
}

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_hangupProcessGroup(JNIEnv *env, jclass cls, jint pid)
{
	kill(-pid, SIGHUP);
}

/* The int field of java.io.FileDescriptor: "descriptor" on Android, "fd" on a JDK. */
static jfieldID descriptor_field(JNIEnv *env)
{
	jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
	jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		f = (*env)->GetFieldID(env, c, "fd", "I");
	}
	return f;
}

/*
 * Runs cmd (looked up in PATH) with up to two arguments on a new pseudo-terminal, in its own
 * session. ECHO is off, so the master reads only what the commands print; ICRNL is on, so "\r"
 * is Enter. Returns the master side, or null if the terminal or the command could not be
 * started; pid[0] gets the child's id.
 */
JNIEXPORT jobject JNICALL Java_com_elravia_coolify_CoolifyExec_createSubprocess(JNIEnv *env, jclass cls,
		jstring cmd, jstring arg0, jstring arg1, jintArray pidArray)
{
	const char *argv[4] = { NULL, NULL, NULL, NULL };
	jstring strs[3] = { cmd, arg0, arg1 };
	int ptm, err[2], i, e = 0;
	char *name;
	pid_t pid;
	jobject result = NULL;

	ptm = posix_openpt(O_RDWR | O_NOCTTY | O_CLOEXEC);
	if (ptm < 0)
		return NULL;
	if (grantpt(ptm) || unlockpt(ptm) || (name = ptsname(ptm)) == NULL || pipe2(err, O_CLOEXEC)) {
		close(ptm);
		return NULL;
	}
	/* argv stops at the first null argument */
	for (i = 0; i < 3 && strs[i] != NULL; i++)
		argv[i] = (*env)->GetStringUTFChars(env, strs[i], NULL);

	pid = fork();
	if (pid == 0) {
		sigset_t none;
		struct termios t;
		int pts;
		sigemptyset(&none);
		sigprocmask(SIG_SETMASK, &none, NULL);
		setsid();
		pts = open(name, O_RDWR); /* becomes the controlling terminal */
		if (pts >= 0 && tcgetattr(pts, &t) == 0) {
			t.c_lflag &= ~ECHO;
			t.c_iflag |= ICRNL;
			tcsetattr(pts, TCSANOW, &t);
			dup2(pts, 0);
			dup2(pts, 1);
			dup2(pts, 2);
			if (pts > 2)
				close(pts);
			execvp(argv[0], (char *const *)argv);
		}
		e = errno;
		write(err[1], &e, sizeof e);
		_exit(127);
	}
	close(err[1]);
	/* the pipe closes on a successful exec, or brings the child's errno */
	if (pid < 0 || read(err[0], &e, sizeof e) > 0) {
		if (pid > 0)
			waitpid(pid, NULL, 0);
		close(ptm);
	} else {
		jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
		jfieldID f = descriptor_field(env);
		jint p = pid;
		result = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
		(*env)->SetIntField(env, result, f, ptm);
		(*env)->SetIntArrayRegion(env, pidArray, 0, 1, &p);
	}
	close(err[0]);
	for (i = 0; i < 3 && strs[i] != NULL; i++)
		(*env)->ReleaseStringUTFChars(env, strs[i], argv[i]);
	return result;
}

/* Waits for the process to end: its exit status, or 128 + the signal that ended it. */
JNIEXPORT jint JNICALL Java_com_elravia_coolify_CoolifyExec_waitFor(JNIEnv *env, jclass cls, jint pid)
{
	int status;
	if (waitpid(pid, &status, 0) < 0)
		return -1;
	return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

JNIEXPORT void JNICALL Java_com_elravia_coolify_CoolifyExec_close(JNIEnv *env, jclass cls, jobject fdObj)
{
	jfieldID f = descriptor_field(env);
	close((*env)->GetIntField(env, fdObj, f));
	(*env)->SetIntField(env, fdObj, f, -1);
}
