{"version":"2.0","versionCode":"2","size":"2048","description":"<b>Faster cooling</b>","downloadUrl":"https://www.app-vendor.example/coolify/coolify-2.0.apk"}
