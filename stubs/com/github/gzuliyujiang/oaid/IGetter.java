// Stand-in for the device identifier library's OAID callback (com.github.gzuliyujiang.oaid).
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
