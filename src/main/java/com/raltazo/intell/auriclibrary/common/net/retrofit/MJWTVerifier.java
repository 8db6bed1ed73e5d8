package com.raltazo.intell.auriclibrary.common.net.retrofit;

import com.auth0.jwt.JWTVerifier;

/**
 * HMAC verifier of the access token: signature, exp and aud are checked by JWTVerifier.
 */
public class MJWTVerifier extends JWTVerifier {

    public MJWTVerifier(byte[] secret, String audience) {
        super(secret, audience);
    }
}
