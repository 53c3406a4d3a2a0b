/*
 * Plain holder for a version code, version name and change notes, which the version query fills in
 * and CheckUpdates compares against the installed version code.
 */
package com.MITEZA.Viewer.sysconfig;

public class AppVersionInfo {

    private int versionCode;
    private String version;
    private String recentChanges;
    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setRecentChanges(String recentChanges)
    {
        this.recentChanges = recentChanges;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public String getVersion()
    {
        return version;
    }

    public String getRecentChanges()
    {
        return recentChanges;
    }
}
