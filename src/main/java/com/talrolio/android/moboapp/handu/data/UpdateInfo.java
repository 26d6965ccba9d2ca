/*
 * Update notice: a version code plus a description and URL, both defaulting to empty strings.
 */
package com.talrolio.android.moboapp.handu.data;

public class UpdateInfo {
    public int VersionCode;
    public String Description = "";
    public String Url = "";
}
