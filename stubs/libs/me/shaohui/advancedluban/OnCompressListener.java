// Stand-in for the unserved library AdvancedLuban (me.shaohui.advancedluban): the callback Luban.launch
// reports to. onStart comes on the calling thread, onSuccess / onError on the main thread.
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
