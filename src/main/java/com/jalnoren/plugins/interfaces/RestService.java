package com.jalnoren.plugins.interfaces;

/** The rest screen and its dialogs. */
public interface RestService {

    void showRest();

    void showDialogAct(String dialogType, boolean isOnCreate);
}
