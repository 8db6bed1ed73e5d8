/*
 * Holds the temporary upload credentials from a server reply: one nested Credentials carrying the
 * key id, key secret and security token, the same three strings that RaltazoAliyunOSSManager.init
 * takes to build its client.
 */
package com.raltazo.intell.auriclibrary.business.account.bean;

/**
 * Temporary upload credentials.
 */
public class STSTokenBean {
    private Credentials credentials;

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    /**
     * No field here has a default and nothing checks the values, so each string stays null until
     * its setter runs.
     */
    public static class Credentials {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }
    }
}
