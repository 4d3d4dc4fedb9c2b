#!/bin/sh
# Stand-in for the device's battery and block-device files: runs the given command in a private
# mount namespace with copies of the fake trees in src/test/resources/device bound over
# /sys/class/power_supply and /sys/devices/virtual/bdi (root needed; the machine's /sys is untouched).
set -e
dev=$(mktemp -d)
cp -r "$(dirname "$0")/../src/test/resources/device/." "$dev"
exec unshare -m sh -c 'mount --bind "$0/power_supply" /sys/class/power_supply && mount --bind "$0/bdi" /sys/devices/virtual/bdi && exec "$@"' "$dev" "$@"
