// Stand-in for the language library (com.hjq.language) that no registry serves. The app never
// picks a language of its own, so the system language stays and attach() hands the context on
// as it is.
package com.hjq.language;

import android.app.Application;
import android.content.Context;

public final class MultiLanguages {

    private MultiLanguages() {}

    /**
     * 没有选过语种，无需准备
     */
    public static void init(Application application) {}

    /**
     * 绑定语种：没有选过语种，跟随系统
     */
    public static Context attach(Context context) {
        return context;
    }
}
