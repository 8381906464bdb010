/*
 * Callback type through which buildHaoye hands ad HTML pages back to a view.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import java.util.List;

public class IBBHtmlAd {
    public interface onHaoyeGetAllHtmlSucessListener {
        public void onSuccess(List<String> allhtmls);
    }
}
