/*
 * Opens the app store details page for one package, used as the download action of the install-app
 * prompt.
 */
package net.belvonix.zuhaobang.hmy;

import android.content.Intent;
import android.net.Uri;

import net.belvonix.zuhaobang.MainActivity;

class MarketOpener implements Runnable {

    MarketOpener(String packageName) {
        this.packageName = packageName;
    }

    final String packageName;

    @Override
    public void run() {
        // A market URI with the package id, started from MainActivity.instance as a new task.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.instance.startActivity(intent);
    }
}
