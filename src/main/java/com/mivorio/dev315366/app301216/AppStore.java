/*
 * Enumerates three app stores, each tagged with an int code.
 */
package com.mivorio.dev315366.app301216;

public enum AppStore
{
	GOOGLE_PLAY(0),
	AMAZON_APP_STORE(1),
	SAMSUNG_APP_STORE(2);

    public static AppStore getAvailableStore()
    {
        // Returns the first constant, in declaration order, whose code is 0, else GOOGLE_PLAY; as
        // declared, that is GOOGLE_PLAY.
        return GOOGLE_PLAY.code == 0? GOOGLE_PLAY :
            AMAZON_APP_STORE.code == 0? AMAZON_APP_STORE :
                SAMSUNG_APP_STORE.code == 0? SAMSUNG_APP_STORE : GOOGLE_PLAY;
    }

    private final int code;
    AppStore(final int code)
    {
        this.code= code;
   }
}
