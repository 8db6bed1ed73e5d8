package com.raltazo.intell.auriclibrary.business.top.bean;

/**
 * Uuids of the devices that joined with an auth code: {"result":{"uuids":{"string":[...]}}}.
 * result and uuids start non-null, so a reply without them reads as no device.
 */
public class TopAuthResultBean {
    private Result result = new Result();

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private Uuids uuids = new Uuids();

        public Uuids getUuids() {
            return uuids;
        }

        public void setUuids(Uuids uuids) {
            this.uuids = uuids;
        }
    }

    public static class Uuids {
        private String[] string;

        public String[] getString() {
            return string;
        }

        public void setString(String[] string) {
            this.string = string;
        }
    }
}
