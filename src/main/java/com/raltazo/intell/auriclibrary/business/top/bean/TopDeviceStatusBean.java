/*
 * Models a device status record as a tree of mutable beans. At the top are identity and version
 * fields. A Status and a StatusInfo each group the same eight component beans (Bluetooth,
 * ExtendInfo, Micphone, Network, Player, Power, Speaker, System), and a FeatureList holds int
 * values. ExtendInfo in turn nests Battery, Childlock and Light. All nested classes are non-static
 * inner classes, so each instance is bound to an enclosing TopDeviceStatusBean, and outside code
 * must create one as outer.new Player() rather than new TopDeviceStatusBean.Player(). No method
 * validates, converts or derives anything.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

/**
 * desc : 云端设备状态bean
 */

public class TopDeviceStatusBean {

    /**
     * bizGroup, gatewayNo, vendorInfo, bizType, uuid, ip and version are plain Strings. They are
     * null until set and are stored without trimming or checks.
     */
    private String bizGroup;
    private String gatewayNo;
    private String vendorInfo;
    private String bizType;
    /**
     * cfgVersion is a double at this level, while System.cfgVersion is a String, so the two cannot
     * be compared unless one of them is converted.
     */
    private double cfgVersion;
    private String uuid;
    /**
     * gmtModified and gmtCreate are raw longs with no unit or time zone applied here, and they
     * read as 0 when unset.
     */
    private long gmtModified;
    private long gmtCreate;
    /**
     * id is an int, while AiMessageBean uses a String id, and an unset id reads as 0.
     */
    private int id;
    /**
     * status and statusInfo have the same eight component types but are separate objects. Filling
     * one does not fill the other, and either may be null if it was never set.
     */
    private Status status;
    private FeatureList featureList;
    private StatusInfo statusInfo;
    private String ip;
    private String version;
    /**
     * online is an int, not a boolean, while PlayerStatuBean keeps its own online as a boolean.
     */
    private int online;

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    /**
     * setStatus stores the reference itself, so later changes made through the passed Status show
     * up in this bean.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * setFeatureList, like the other object setters, keeps the caller's reference rather than a
     * copy.
     */
    public void setFeatureList(FeatureList featureList) {
        this.featureList = featureList;
    }

    public FeatureList getFeatureList() {
        return featureList;
    }

    public void setStatusInfo(StatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    public StatusInfo getStatusInfo() {
        return statusInfo;
    }

    /**
     * ip is kept as text, and nothing checks its format.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Any int is accepted, and no range of allowed online values is enforced.
     */
    public void setOnline(int online) {
        this.online = online;
    }

    public int getOnline() {
        return online;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setBizGroup(String bizGroup) {
        this.bizGroup = bizGroup;
    }

    public String getBizGroup() {
        return bizGroup;
    }

    public void setGatewayNo(String gatewayNo) {
        this.gatewayNo = gatewayNo;
    }

    public String getGatewayNo() {
        return gatewayNo;
    }

    public void setVendorInfo(String vendorInfo) {
        this.vendorInfo = vendorInfo;
    }

    public String getVendorInfo() {
        return vendorInfo;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setCfgVersion(double cfgVersion) {
        this.cfgVersion = cfgVersion;
    }

    public double getCfgVersion() {
        return cfgVersion;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Because Status is a non-static inner class, it must be created through an existing
     * TopDeviceStatusBean, for example bean.new Status(). Its getters return null for any
     * component that was never set.
     */
    public class Status {

        private Bluetooth bluetooth;
        private ExtendInfo extendInfo;
        private Micphone micphone;
        private Network network;
        private Player player;
        private Power power;
        private Speaker speaker;
        /**
         * Inside TopDeviceStatusBean the simple name System means the nested class below, not
         * java.lang.System, so code here that needs the platform class must write
         * java.lang.System.
         */
        private System system;

        public void setBluetooth(Bluetooth bluetooth) {
            this.bluetooth = bluetooth;
        }

        public Bluetooth getBluetooth() {
            return bluetooth;
        }

        public void setExtendInfo(ExtendInfo extendInfo) {
            this.extendInfo = extendInfo;
        }

        public ExtendInfo getExtendInfo() {
            return extendInfo;
        }

        public void setMicphone(Micphone micphone) {
            this.micphone = micphone;
        }

        public Micphone getMicphone() {
            return micphone;
        }

        public void setNetwork(Network network) {
            this.network = network;
        }

        public Network getNetwork() {
            return network;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }

        public void setPower(Power power) {
            this.power = power;
        }

        public Power getPower() {
            return power;
        }

        public void setSpeaker(Speaker speaker) {
            this.speaker = speaker;
        }

        public Speaker getSpeaker() {
            return speaker;
        }

        public void setSystem(System system) {
            this.system = system;
        }

        public System getSystem() {
            return system;
        }
    }

    /**
     * FeatureList holds seven int values. Since they are primitives, a field that was never set
     * and one set to 0 read the same.
     */
    public class FeatureList {

        private int otaUpdate;
        private int askCmdQueue;
        private int voiceMessage;
        private int utpControl;
        private int countDown;
        private int nightLight;
        private int remoteDebug;

        /**
         * Like every setter here, it accepts any int without a range check.
         */
        public void setOtaUpdate(int otaUpdate) {
            this.otaUpdate = otaUpdate;
        }

        public int getOtaUpdate() {
            return otaUpdate;
        }

        public void setAskCmdQueue(int askCmdQueue) {
            this.askCmdQueue = askCmdQueue;
        }

        public int getAskCmdQueue() {
            return askCmdQueue;
        }

        public void setVoiceMessage(int voiceMessage) {
            this.voiceMessage = voiceMessage;
        }

        public int getVoiceMessage() {
            return voiceMessage;
        }

        public void setUtpControl(int utpControl) {
            this.utpControl = utpControl;
        }

        public int getUtpControl() {
            return utpControl;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setRemoteDebug(int remoteDebug) {
            this.remoteDebug = remoteDebug;
        }

        public int getRemoteDebug() {
            return remoteDebug;
        }

        public void setNightLight(int nightLight) {
            this.nightLight = nightLight;
        }

        public int getNightLight() {
            return nightLight;
        }
    }

    /**
     * StatusInfo repeats the eight component fields of Status, with its setters in a different
     * order. The two classes share no code, so a field added to one must be added to the other by
     * hand if they are to stay alike.
     */
    public class StatusInfo {

        private Bluetooth bluetooth;
        private ExtendInfo extendInfo;
        private Micphone micphone;
        private Network network;
        private Player player;
        private Power power;
        private Speaker speaker;
        private System system;

        public void setMicphone(Micphone micphone) {
            this.micphone = micphone;
        }

        public Micphone getMicphone() {
            return micphone;
        }

        public void setBluetooth(Bluetooth bluetooth) {
            this.bluetooth = bluetooth;
        }

        public Bluetooth getBluetooth() {
            return bluetooth;
        }

        public void setSystem(System system) {
            this.system = system;
        }

        public System getSystem() {
            return system;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }

        public void setSpeaker(Speaker speaker) {
            this.speaker = speaker;
        }

        public Speaker getSpeaker() {
            return speaker;
        }

        public void setPower(Power power) {
            this.power = power;
        }

        public Power getPower() {
            return power;
        }

        public void setExtendInfo(ExtendInfo extendInfo) {
            this.extendInfo = extendInfo;
        }

        public ExtendInfo getExtendInfo() {
            return extendInfo;
        }

        public void setNetwork(Network network) {
            this.network = network;
        }

        public Network getNetwork() {
            return network;
        }
    }

    /**
     * Bluetooth keeps mode as an int and its addresses and names as text, with no format check on
     * macAddress.
     */
    public class Bluetooth {

        private String macAddress;
        private int mode;
        private String name;
        private String pairName;

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setPairName(String pairName) {
            this.pairName = pairName;
        }

        public String getPairName() {
            return pairName;
        }
    }

    /**
     * Light, like Childlock and Micphone, wraps one status String, and no fixed set of values is
     * checked.
     */
    public class Light {

        private String status;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    public class Childlock {

        private String status;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * percent is stored as given, so values below 0 or above 100 pass through unchanged, and it
     * reads as 0 when unset.
     */
    public class Battery {

        private int percent;

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public int getPercent() {
            return percent;
        }
    }

    /**
     * ExtendInfo is the only place in this class that refers to Battery, Childlock and Light, and
     * each of them may be null if not set.
     */
    public class ExtendInfo {

        private Battery battery;
        private Childlock childlock;
        private Light light;

        public void setLight(Light light) {
            this.light = light;
        }

        public Light getLight() {
            return light;
        }

        public void setChildlock(Childlock childlock) {
            this.childlock = childlock;
        }

        public Childlock getChildlock() {
            return childlock;
        }

        public void setBattery(Battery battery) {
            this.battery = battery;
        }

        public Battery getBattery() {
            return battery;
        }
    }

    /**
     * Micphone's status String is independent of Speaker's isMute flag, and nothing here keeps the
     * two consistent.
     */
    public class Micphone {

        private String status;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Network's quantity is an int that defaults to 0, and its status is text. Power below has the
     * same two fields but is a separate class.
     */
    public class Network {

        private String macAddress;
        private String name;
        private int quantity;
        private String status;

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Player holds the track details as Strings and progress as an int. source and audioSource are
     * distinct fields, each set on its own.
     */
    public class Player {

        /**
         * audioId and audioUid are two separate String fields, and nothing here relates one to the
         * other.
         */
        private String audioAlbum;
        private String audioAnchor;
        private String audioId;
        private String audioName;
        private String audioSource;
        private String audioUid;
        /**
         * progress accepts any int, and it is not bounded against a track length.
         */
        private int progress;
        private String source;
        private String status;

        public void setAudioAlbum(String audioAlbum) {
            this.audioAlbum = audioAlbum;
        }

        public String getAudioAlbum() {
            return audioAlbum;
        }

        public void setAudioAnchor(String audioAnchor) {
            this.audioAnchor = audioAnchor;
        }

        public String getAudioAnchor() {
            return audioAnchor;
        }

        public void setAudioId(String audioId) {
            this.audioId = audioId;
        }

        public String getAudioId() {
            return audioId;
        }

        public void setAudioName(String audioName) {
            this.audioName = audioName;
        }

        public String getAudioName() {
            return audioName;
        }

        public void setAudioSource(String audioSource) {
            this.audioSource = audioSource;
        }

        public String getAudioSource() {
            return audioSource;
        }

        public void setAudioUid(String audioUid) {
            this.audioUid = audioUid;
        }

        public String getAudioUid() {
            return audioUid;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    public class Power {

        /**
         * quantity is stored unchanged with no range check, and it reads 0 when unset.
         */
        private int quantity;
        private String status;

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Because the accessors are named getIsMute and setIsMute, JavaBeans introspection sees a
     * property called isMute rather than mute.
     */
    public class Speaker {

        private boolean isMute;
        /**
         * volume can be any int, and nothing clamps it to a range.
         */
        private int volume;

        public void setIsMute(boolean isMute) {
            this.isMute = isMute;
        }

        /**
         * Returns false when the mute flag was never set, since boolean fields default to false.
         */
        public boolean getIsMute() {
            return isMute;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public int getVolume() {
            return volume;
        }
    }

    /**
     * System's cfgVersion and version are Strings, unlike the outer cfgVersion, which is a double.
     */
    public class System {

        private String cfgVersion;
        private String sn;
        /**
         * status is a String here, unlike the int online of the outer bean.
         */
        private String status;
        private String version;

        public void setCfgVersion(String cfgVersion) {
            this.cfgVersion = cfgVersion;
        }

        public String getCfgVersion() {
            return cfgVersion;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * AudioExt keeps audioLength as a String, so any numeric use needs the caller to parse it. Its
     * two request ids use snake_case names, unlike the other fields.
     */
    public class AudioExt {

        private String audioType;
        private String audioLength;
        private String request_id;
        private String playlist_request_id;

        public void setPlaylist_request_id(String playlist_request_id) {
            this.playlist_request_id = playlist_request_id;
        }

        public String getPlaylist_request_id() {
            return playlist_request_id;
        }

        public void setAudioType(String audioType) {
            this.audioType = audioType;
        }

        public String getAudioType() {
            return audioType;
        }

        public void setAudioLength(String audioLength) {
            this.audioLength = audioLength;
        }

        public String getAudioLength() {
            return audioLength;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        public String getRequest_id() {
            return request_id;
        }
    }
}
