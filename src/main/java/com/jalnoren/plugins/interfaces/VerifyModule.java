/*
 * Declares two calls that show the verification dialog by type, title and content.
 */
package com.jalnoren.plugins.interfaces;

/** The parental verification dialog. */
public interface VerifyModule {

    void showVerify(int type, int title, String content);

    void showVerify4Fixed(int type, int title, boolean isLogin, String content);
}
