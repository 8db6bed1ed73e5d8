/*
 * Holds one message record as plain mutable fields: the query text and its reply, the query time
 * and wake-up type, and the intent, domain, skill and category values attached to it. Each field
 * is read and written only through its own getter and setter. There are no checks, defaults or
 * derived values, so a caller always reads back exactly what was last stored.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class AiMessageBean {
    /**
     * intentId, domainId and skillId are primitive longs, so a record that never had them set
     * reports 0 rather than null, while the String fields start as null.
     */
    private long intentId;
    private String type;
    private String intent;
    private String query;
    private String domain;
    private String cateName;
    private String cateId;
    /**
     * queryTime is kept as text, and nothing here parses it or checks that it is a valid time.
     */
    private String queryTime;
    private String wakeupType;
    /**
     * id is a String and is stored apart from the numeric intentId, domainId and skillId.
     */
    private String id;
    private long domainId;
    private long skillId;
    private String reply;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getWakeupType() {
        return wakeupType;
    }

    public void setWakeupType(String wakeupType) {
        this.wakeupType = wakeupType;
    }

    public long getIntentId() {
        return intentId;
    }

    public void setIntentId(long intentId) {
        this.intentId = intentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
