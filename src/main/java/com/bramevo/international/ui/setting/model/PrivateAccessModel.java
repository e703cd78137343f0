package com.bramevo.international.ui.setting.model;

/**
 * One user of a private photo access list (/users/{uid}/privacy/sharing or shared).
 */
public class PrivateAccessModel {
    public String uid;
    public String name;
    public String avatar;
}
