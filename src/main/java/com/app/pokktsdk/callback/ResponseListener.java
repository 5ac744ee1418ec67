/*
 * Callback type whose one method hands a Card to the implementer.
 */
package com.app.pokktsdk.callback;

import com.app.pokktsdk.model.Card;

public interface ResponseListener {

    void onResponse(Card card);
}
