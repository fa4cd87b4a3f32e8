/*
 * Holds one installed app's row data: label, package name, selection and visibility flags, a sort
 * score and install details, all filled in through setters. AppFilter matches items by package
 * name and AppSorter orders them by score.
 */
package free.pro.proxys.vpn.appmanager.model;

import android.content.pm.ApplicationInfo;

public class AppItem {

    private String label;

    private String packageName;

    private boolean selected;
    /**
     * New items start visible; only setVisible(false) hides one.
     */
    private boolean visible = true;
    /**
     * Stays 0 unless AppSorter gives a priority score, so unranked items sort after ranked ones.
     */
    private int score;
    private int uid;

    private String versionName;

    private ApplicationInfo appInfo;
    private String installPath;

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public String getPackageName() {
        return packageName;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public int getScore() {
        return score;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isVisible() {
        return visible;
    }
}
