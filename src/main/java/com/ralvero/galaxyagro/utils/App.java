package com.ralvero.galaxyagro.utils;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.greendaodb.DaoMaster;
import com.ralvero.galaxyagro.greendaodb.DaoSession;

/**
 * Sets the server address, starts Firebase (FirebaseInstanceId needs it) and opens the greenDAO
 * database of the order cart, the stock form and the route history.
 */
public class App extends Application {

    // for helpers created without a context (Utilities())
    static App instance;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ClassGlobal.Base_Url = getString(R.string.server_url);
        ClassGlobal.IMAGE_URL = ClassGlobal.Base_Url + "images/";

        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "galaxy_agro_db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
