// Stands for Universal-Image-Loader's ImageSize under its obfuscated name.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class e extends ImageSize {

    public e(int width, int height) {
        super(width, height);
    }
}
