/*
 * Signs HS256 tokens with a fixed key. verify gives sub only when the signature matches, aud (a
 * string or an array) holds Claims and exp is still ahead, and null for any malformed token.
 */
package stub.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud's token issuer: HS256 JWTs {sub, aud "Claims", iat, exp} signed with the
 * 10-byte key the app's verifier derives (SERVER.md §2).
 */
final class Jwt {
    private static final byte[] KEY = {0x6d, (byte) 0xab, 0x1e, (byte) 0xeb, (byte) 0x8f, (byte) 0x9e, (byte) 0x9d, (byte) 0xca, 0x1d, 0x79};

    private Jwt() {
    }

    static String sign(int sub, long iat, long exp) {
        String body = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "."
                + b64("{\"sub\":" + sub + ",\"aud\":\"Claims\",\"iat\":" + iat + ",\"exp\":" + exp + "}");
        return body + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac(body));
    }

    /** The token's sub when the signature, aud and exp hold, else null. */
    static Integer verify(String token) {
        try {
            String[] p = token.split("\\.");
            if (p.length != 3 || !MessageDigest.isEqual(mac(p[0] + "." + p[1]), Base64.getUrlDecoder().decode(p[2]))) {
                return null;
            }
            JsonObject c = CloudStub.GSON.fromJson(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8), JsonObject.class);
            JsonElement aud = c.get("aud");
            boolean audOk = aud != null && (aud.isJsonArray() ? aud.getAsJsonArray().contains(new JsonPrimitive("Claims")) : "Claims".equals(aud.getAsString()));
            return audOk && System.currentTimeMillis() / 1000 < c.get("exp").getAsLong() ? c.get("sub").getAsInt() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] mac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
