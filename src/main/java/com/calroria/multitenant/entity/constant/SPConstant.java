/*
 * Fixed string keys: a release and a test key/secret pair, login name and password, ip and port,
 * and a report-state entry; the class holds only key names, never their values.
 */
package com.calroria.multitenant.entity.constant;

public class SPConstant {

    public static final String RELEASE_KANDYKEY = "release_kandykey";
    public static final String RELEASE_KANDYSECRET = "release_kandysecret";
    public static final String TEST_KANDYKEY = "test_kandykey";
    public static final String TEST_KANDYSECRET = "test_kandysecret";

    public static final String LOGIN_NAME = "LOGIN_NAME";
    public static final String LOGIN_PWD = "LOGIN_PWD";
    public static final String IP = "ip";
    public static final String PORT = "port";

    public static final String REPORT_STATELIST = "reportstate";
}
