/*
 * Reads the name field from a register-info JSON reply. When that name contains public in any
 * letter case, it applies for a license with the held OTSRegister.
 */
package com.chinamobile.ots;

import com.chinamobile.ots.saga.register.RegisterInfoObtain;

import org.json.JSONObject;

class RegisterInfoListener implements RegisterInfoObtain.OnRegisterInfoListener {


    private final OTSRegister registerInfo;

    RegisterInfoListener(OTSLibraryInit libraryInit, OTSRegister registerInfo) {
        this.libraryInit = libraryInit;
        this.registerInfo = registerInfo;
    }

    final OTSLibraryInit libraryInit;

    @Override
    public void onRegisterObtain(String response) {
        if (response == null || response.equals(""))
            return;
        String name = "";
        try {
            JSONObject responseJson = new JSONObject(response);
            name = responseJson.getString("name");
        } catch (Exception e) {
        }
        // A null or empty reply returns early, and a parse failure leaves name empty, so neither
        // case applies for a license. For example, PublicUser lowercases to publicuser and
        // matches.
        if (name.toLowerCase().contains("public")) {
            libraryInit.applyLicense(registerInfo, null);
        }

    }
}
