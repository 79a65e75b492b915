/*
 * Callback that receives loaded data through accept; apply returns a Bundle.
 */
package com.velmetia.video.business.city;

import android.os.Bundle;

public interface Consumer<T> {

    Bundle apply();

    void accept(T data);
}
