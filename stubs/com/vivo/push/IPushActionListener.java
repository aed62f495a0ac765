// Stand-in for the Vivo push SDK (com.vivo.push.IPushActionListener): result of a push switch request.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
