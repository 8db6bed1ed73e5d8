/*
 * Packs Wi-Fi credentials, a user id and a token into a short byte payload and broadcasts it over
 * UDP, where each datagram's length, not its content, carries one payload byte. startProvision
 * builds the payload with packetData, which calls packSSID and getFlagByte, then runs
 * SenderTimerTask on a Timer. Each task run repacks the same stored fields and sends start frames,
 * one data frame per payload byte, and a pair of sync frames after every eighth byte. getFlagByte
 * reads the isChinessSSID flag that packSSID last set, so packetData packs the SSID before it
 * writes the flag byte. A second timer polls a socket bound to the same port and logs the length
 * of each datagram it receives.
 */
package com.alibaba.coin.module;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class AINetSmartConfig {
    private final String TAG = "#Broadcast_WIFI#" ;
    /**
     * Single shared instance created lazily by getInstance, so every caller works on the same
     * timers, sockets and buffers.
     */
    private static AINetSmartConfig instance = null;
    private String ssid, password, usrId, token;
    /**
     * Makes startProvision ignore a call while a run is active; only stopProvision clears it.
     */
    private Boolean isProvisioning = false;
    /**
     * Read once from the ainet.udp.addr system property when the class loads, defaulting to the
     * limited broadcast address.
     */
    private static String UDP_ADDR = System.getProperty("ainet.udp.addr", "255.255.255.255") ;
    private static int UDP_PORT = 50000;
    private DatagramSocket sendSocket;
    private DatagramSocket receiverSocket;

    private Timer sendTimer = null;
    private Timer receiveTimer = null;

    private final int FRAME_START = 1248;
    /**
     * Base for sync frame lengths: the k-th sync pair in a pass has length 992 + k, so a 127-byte
     * payload gives pairs 993 through 1007.
     */
    private final int SYN_FRAME_START = 992;


    /**
     * Payload built by packetData: a length byte, the flag, the field lengths, the encoded fields
     * and a two-byte checksum. A payload past 200 bytes throws inside packetData and is marked
     * with -1.
     */
    private byte sendDataByte[] = new byte[200];
    /**
     * The sender uses only its size, since each frame sends its first frameLen bytes; the largest
     * data frame is 9 * 128 + 255 = 1407 bytes.
     */
    private byte frameBuffer[] = new byte[1500];
    private static final int SLEEP_TIME = 15;

    /**
     * Set by packSSID when the SSID has a byte outside printable ASCII.
     */
    private boolean isChinessSSID = false;
    private boolean isFirstSend = false;

    private int currentSendTimes = 0;


    private AINetSmartConfig() {
    }

    /**
     * Rechecks inside the class lock, so two threads racing on the first call still get the same
     * object.
     */
    public static AINetSmartConfig getInstance() {
        if (instance == null) {
            synchronized (AINetSmartConfig.class) {
                if (instance == null) {
                    instance = new AINetSmartConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The cancelled Timer is dropped because it cannot be scheduled again, and the next
     * startProvision creates a fresh one. Closing the socket makes the next sender run open a new
     * one.
     */
    public void stopProvision(){
        LogUtils.d(TAG, "stopProvision()");
        if (this.sendTimer != null) {
            this.sendTimer.cancel();
            this.sendTimer = null;
        }
        if (this.sendSocket != null) {
            this.sendSocket.close();
        }
        isProvisioning = false;
    }
    public void startProvision(String ssid, String password, String usrId, String token) {
        LogUtils.i(TAG,"startProvision ssid = " + ssid + "; password = " + (password == null ? null : "***") + "; usrId = " + usrId + "; token = " + (token == null ? null : "***"));
        // A call made while a run is active is dropped without updating the stored fields. A null
        // password is packed as empty, and an empty SSID switches packetData to the layout without
        // an SSID.
        if (!isProvisioning) {
            if (ssid == null || usrId == null || token == null) {
                LogUtils.e(TAG, "Some of the arguments used for WiFi config is null !!!");
                return;
            }

            LogUtils.i(TAG, "startProvision()");
            isProvisioning = true;
            isFirstSend = true;
            currentSendTimes = 0;
            this.ssid = ssid;
            this.password = password;
            this.usrId = usrId;
            this.token = token;
            if (this.sendTimer == null) {
                this.sendTimer = new Timer();
            }
            // Packing here only checks the length, because SenderTimerTask repacks from the stored
            // fields on every run.
            packetData(ssid, password, usrId, token);
            if (sendDataByte[0] < 0) {
                // Over 127 bytes: the signed length byte cannot hold it, so nothing is sent.
                stopProvision();
                return;
            }
            // The period grows with payload length so that one pass of data frames, 15 ms per
            // byte, roughly fits: a 32-byte payload gives 15 + 15 * 32 = 495 ms.
            int delayTime = SLEEP_TIME + SLEEP_TIME * sendDataByte[0];
            LogUtils.i("---> total delay: " + delayTime + ", data len: " + sendDataByte[0]);
            // A periodic schedule runs at fixed delay on the timer's single thread, so a run
            // longer than the period, such as the first one with its 66 start frames, pushes the
            // next run back instead of overlapping it.
            this.sendTimer.schedule(new SenderTimerTask(), 0, delayTime);
        }
    }

	/**
	 * Closing the socket also ends a receive that is blocked in the timer thread, by making it
	 * throw.
	 */
	public void stopReceiving() {
		LogUtils.d(TAG, "stopReceive()");
		if (this.receiveTimer != null) {
			this.receiveTimer.cancel();
			this.receiveTimer = null;
		}
		if (this.receiverSocket != null) {
			this.receiverSocket.close();
		}
	}

	/**
	 * Each call adds another ReceiverTimerTask to the shared timer.
	 */
	public void startReceiving() {
		LogUtils.i(TAG, "startReceive()");
		if (this.receiveTimer == null) {
			this.receiveTimer = new Timer();
		}
		this.receiveTimer.schedule(new ReceiverTimerTask(), 0, 40);
	}


	/**
	 * Each run makes sure a socket is bound to UDP_PORT, blocks in receive until one datagram
	 * arrives, and logs its sender and length. A run that blocks longer than 40 ms delays the next
	 * run.
	 */
	private class ReceiverTimerTask extends TimerTask {

		@Override
		public void run() {

			try {
				if (receiverSocket == null || receiverSocket.isClosed()) {
					receiverSocket = new DatagramSocket(UDP_PORT);
				}
				receiverSocket.setBroadcast(true);
				receiverSocket.setReuseAddress(true);
			} catch (SocketException e) {
				LogUtils.w(TAG, " new DatagramSocket() SocketException");
				e.printStackTrace();
			}
			DatagramPacket receiverPacket = new DatagramPacket(frameBuffer, frameBuffer.length);
			try {
				receiverSocket.receive(receiverPacket);
			} catch (IOException e) {
				LogUtils.w(TAG, " Socket.receive() IOException");
				e.printStackTrace();
			}


			int currentFrameLen = receiverPacket.getLength();

			LogUtils.d(TAG, " Got from " + receiverPacket.getAddress() + " : " + receiverPacket.getPort() + " -> " + currentFrameLen);
		}

	}


    private class SenderTimerTask extends TimerTask {

        @Override
        public void run() {
            currentSendTimes++;
            // send on the first 9 ticks of every 15, stay silent on the rest
            if (currentSendTimes >= 10) {
                if (currentSendTimes >= 15) {
                    // After the fifteenth run the counter returns to 0, so the next run counts as
                    // 1 and sends again.
                    currentSendTimes = 0;
                }
                return;
            }

            packetData(ssid, password, usrId, token);
            InetAddress inetAddress = null;
            try {
                // With the default value this is a numeric address, so no name lookup is needed.
                inetAddress = InetAddress.getByName(UDP_ADDR);
            } catch (UnknownHostException e1) {
                LogUtils.w(TAG, " InetAddress.getByName() Exception.");
                e1.printStackTrace();
            }

            LogUtils.i(TAG, " Host: " + inetAddress.getHostAddress().toString() +
                    ", InetAddress " + inetAddress.toString());

            try {
                // Reopens the socket after stopProvision has closed it, so a later startProvision
                // can send again.
                if (sendSocket == null || sendSocket.isClosed()) {
                    sendSocket = new DatagramSocket();
                }
                sendSocket.setBroadcast(true);
                sendSocket.setReuseAddress(true);
            } catch (SocketException e) {
                LogUtils.w(TAG, " new DatagramSocket() Exception.");
                e.printStackTrace();
            }
            // The first run after startProvision sends 66 start frames 15 ms apart, about one
            // second, before any data; later runs send only three.
            if (isFirstSend) {
                isFirstSend = false;
                int firstSendCount = 66;
                for (int i = 0; i < firstSendCount; i++) {
                    sendUDPFrame(FRAME_START, inetAddress);
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                sendUDPFrame(FRAME_START, inetAddress);
                sendUDPFrame(FRAME_START, inetAddress);
                sendUDPFrame(FRAME_START, inetAddress);
            }
            int frameTail = 2;
            int SYNC_INDEX = 0;
            // The loop stops at sendDataByte[0], which counts the length byte and both checksum
            // bytes, so every payload byte is sent.
            for (int i = 0; i < sendDataByte.length; i++) {
                if (i >= sendDataByte[0]) {
                    break;
                }
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The length holds the byte plus its position in a group of eight. Byte 9 with
                // value 65 has frameTail 3 and goes out as 3 * 128 + 65 = 449.
                int frameLen = frameTail * 128 + (sendDataByte[i] & 0xFF);
                sendUDPFrame(frameLen, inetAddress);
                // After bytes 7, 15, 23 and so on, two identical sync frames close a group, and
                // their length rises by one with each group.
                if (i % 8 == 7) {
                    SYNC_INDEX++;
                    frameLen = SYN_FRAME_START + SYNC_INDEX;
                    sendUDPFrame(frameLen, inetAddress);
                    sendUDPFrame(frameLen, inetAddress);
                }
                frameTail++;
                // Wrapping after 9 keeps frameTail equal to 2 + i % 8, in step with the sync
                // frames.
                if (frameTail == 10) {
                    frameTail = 2;
                }
            }
        }
    }

    /**
     * Only the packet's length matters. A length above 1500 would make the DatagramPacket
     * constructor throw. A send failure is logged and the pass goes on.
     */
    private void sendUDPFrame(int frameLen, InetAddress inetAddress) {
        DatagramPacket sendPacket = new DatagramPacket(frameBuffer, frameLen, inetAddress, UDP_PORT);
        try {
            sendSocket.send(sendPacket);
        } catch (IOException e2) {
            LogUtils.w(TAG, " Socket.send() Exception.");
            e2.printStackTrace();
        }
        LogUtils.v(TAG, "send->" + frameLen);
    }

    /**
     * @param result
     * @param ss
     * @param pd
     * @return YES: Data is correct
     */
    private boolean unpacketData(byte[] result, String ss, String pd) {
        // Sums the first result.length - 2 bytes of sendDataByte as unsigned values and compares
        // the sum, split as in packetData, with the last two bytes of result.
        int sum = 0;
        boolean isData1 = false;
        boolean isData2 = false;
        boolean resultFlag = false;

        for (int i = 0; i < result.length - 2; i++) {
            sum = sum + (sendDataByte[i] & 0xFF);
        }

        if (result[result.length - 2] == (byte) ((sum >> 7) & 0x7F)) {
            isData1 = true;
        } else {
            isData1 = false;
        }

        if (result[result.length - 1] == (byte) (sum & 0x7F)) {
            isData2 = true;
        } else {
            isData2 = false;
        }

        if (isData1 && isData2) {
            resultFlag = true;
            // When bit 0 of the flag is set, bytes 2 and 3 hold the SSID and password lengths and
            // the fields start at index 4. Otherwise byte 2 holds the password length and the
            // password starts at index 3.
            int flag = result[1];

            int ssidFlag = (flag & 1);
            if (ssidFlag != 0) {
                int ssidLen = result[2];
                int passwordLen = result[3];

                byte ssidByte[] = Arrays.copyOfRange(result, 4, 4 + ssidLen);
                byte passwordByte[] = Arrays.copyOfRange(result, 4 + ssidLen, 4 + ssidLen + passwordLen);

                for (int i = 0; i < ssidLen; i++) {
                    // Adding 32 undoes the shift that packetData applies to each field byte.
                    ssidByte[i] += 32;
                }

                for (int i = 0; i < passwordLen; i++) {
                    passwordByte[i] += 32;
                }

                String ssid = new String(ssidByte, 0, ssidLen);
                String password = new String(passwordByte, 0, passwordLen);

                LogUtils.i(TAG, " ssid:" + ssid + ", password:" + (password.isEmpty() ? "" : "***"));
            } else {
                int passwordLen = result[2];

                byte passwordByte[] = Arrays.copyOfRange(result, 3, 3 + passwordLen);

                for (int i = 0; i < passwordLen; i++) {
                    passwordByte[i] += 32;
                }

                String password = new String(passwordByte, 0, passwordLen);

                LogUtils.i(TAG, " ssid:" + null + ", password:" + (password.isEmpty() ? "" : "***"));
            }

        } else {
            resultFlag = false;
        }

        return resultFlag;
    }

    private void packetData(String ssid, String password, String usrId, String token) {
        try {
            int dataLen = 0;
            // Fields are taken as UTF-8, so every length below counts bytes, not characters.
            byte psw[] = password == null ? new byte[0] : password.getBytes("UTF-8");
            byte user[] = usrId.getBytes("UTF-8");
            byte tk[] = token.getBytes("UTF-8");
            if (ssid != null && ssid.length() > 0) {
                byte ss_temp[] = ssid.getBytes("UTF-8");
                byte ss[] = packSSID(ss_temp);
                int flag = 8;
                // The 8 counts six header bytes and two checksum bytes, so the length byte covers
                // the whole payload: SSID "home", password "12345678", a 2-byte user id and a
                // 10-byte token give 4 + 8 + 8 + 2 + 10 = 32.
                sendDataByte[dataLen++] = (byte) (ss.length + flag + psw.length + user.length + tk.length);

                sendDataByte[dataLen++] = getFlagByte(true);//Flag
                sendDataByte[dataLen++] = (byte) ss.length;  //Length of ssid
                sendDataByte[dataLen++] = (byte) psw.length;//Length of password
                sendDataByte[dataLen++] = (byte) user.length;
                sendDataByte[dataLen++] = (byte) tk.length;
                for (int i = 0; i < ss.length; i++) {

                    sendDataByte[dataLen++] = ss[i];
                }
                for (int i = 0; i < psw.length; i++) {

                    // Shifting each byte down by 32 maps printable ASCII to 0..94.
                    sendDataByte[dataLen++] = (byte) ((psw[i] & 0xff) - 32);
                }
                for (int i = 0; i < user.length; i++) {

                    sendDataByte[dataLen++] = (byte) ((user[i] & 0xff) - 32);
                }
                for (int i = 0; i < tk.length; i++) {

                    sendDataByte[dataLen++] = (byte) ((tk[i] & 0xff) - 32);
                }
            } else {
                // Without an SSID the header has no SSID length byte, so 7 covers five header
                // bytes and two checksum bytes.
                sendDataByte[dataLen++] = (byte) (psw.length + user.length + tk.length + 7);
                sendDataByte[dataLen++] = getFlagByte(false); //Flag
                sendDataByte[dataLen++] = (byte) psw.length;//Length of password
                sendDataByte[dataLen++] = (byte) user.length;
                sendDataByte[dataLen++] = (byte) tk.length;
                for (int i = 0; i < psw.length; i++) {
                    sendDataByte[dataLen++] = (byte) ((psw[i] & 0xff) - 32);
                }
                for (int i = 0; i < user.length; i++) {
                    sendDataByte[dataLen++] = (byte) ((user[i] & 0xff) - 32);
                }
                for (int i = 0; i < tk.length; i++) {
                    sendDataByte[dataLen++] = (byte) ((tk[i] & 0xff) - 32);
                }
            }

            int sum = 0;
            for (int i = 0; i < dataLen; i++) {
                sum = sum + (sendDataByte[i] & 0xFF);
            }
            // The sum is split into two 7-bit parts so each checksum byte stays non-negative: a
            // sum of 1000 gives 1000 >> 7 = 7 and 1000 & 0x7F = 104.
            sendDataByte[dataLen++] = (byte) ((sum >> 7) & 0x7F); // checksum for SSID,PASSWORD,USERID, TOKEN;
            sendDataByte[dataLen++] = (byte) (sum & 0x7F); // checksum for SSID,PASSWORD,USERID, TOKEN;
            LogUtils.v(TAG, "packetData() ok");
        } catch (Exception e) {
            LogUtils.w(TAG, "packetData() Exception");
            e.printStackTrace();
            sendDataByte[0] = -1; // past the buffer: marked too long
        }
    }

    private byte[] packSSID(byte[] ssid) {
        byte[] bSsidBuffer=null;
        if(ssid == null || ssid.length == 0) {
            return bSsidBuffer;
        }
        // ASCII mode keeps one byte per character. Otherwise the bytes are packed into 6-bit
        // groups, which getFlagByte marks with 0x20.
        if(isSSidDataASCII(ssid)){
            //using 6bit mode
            isChinessSSID = false;
            bSsidBuffer = new byte[ssid.length];

            for(int i = 0; i < ssid.length ; i++){
                // ' '(32) -> 0, '~'(126) -> 94
                bSsidBuffer[i] = (byte)((ssid[i]&0xFF)+(-32));
            }
        }else{
            isChinessSSID = true;
            // 8bit mode -> 6bit mode
            int nLen = ssid.length;
            // Bits are laid out least significant first, eight for each input byte; the seven
            // spare zero slots cover reads by the last 6-bit group past the final real bit.
            byte[] bSSidParse = new byte[nLen * 8 + 7];
            int nIndex = 0;
            for (int i = 0; i < nLen; i++) {
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 0) & 1);
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 1) & 1);
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 2) & 1);
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 3) & 1);
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 4) & 1);
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 5) & 1);
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 6) & 1);
                bSSidParse[nIndex++] = (byte) ((ssid[i] >> 7) & 1);
            }
            // The group count is the bit count divided by 6 and rounded up: 2 bytes give 16 bits
            // and (16 + 5) / 6 = 3 groups, the last holding bits 12 to 15 and two zero pad bits.
            nLen = ((nLen * 8) + 5) / 6;
            bSsidBuffer = new byte[nLen];
            for (int i = 0; i < nLen; i++) {
                bSsidBuffer[i] = (byte) ((bSSidParse[i * 6]) |
                        (bSSidParse[i * 6 + 1] << 1) | (bSSidParse[i * 6 + 2] << 2) |
                        (bSSidParse[i * 6 + 3] << 3) | (bSSidParse[i * 6 + 4] << 4) |
                        (bSSidParse[i * 6 + 5] << 5));
            }
        }


        return bSsidBuffer;
    }

    /**
     * Gives true for a null or empty array. Any byte outside 0x20..0x7E, read as unsigned, gives
     * false, so any multibyte UTF-8 character forces the 6-bit mode.
     */
    private boolean isSSidDataASCII(byte[] ssidData){
        boolean isASCII = true;
        if(ssidData == null || ssidData.length == 0){
            return true;
        }
        int nLen = ssidData.length;
        for(int i = 0; i < nLen; i++){
            if((ssidData[i] &0xFF )<0x20 || (ssidData[i]&0xFF)>0x7E){
                return false;
            }
        }
        return isASCII;
    }
    /**
     * get the flag byte
     * @param isHaveSSID
     * @return  byte : FlagByte
     */
    private byte getFlagByte(boolean isHaveSSID){
        // Bit 0 marks a payload that carries an SSID and bit 5 the 6-bit SSID packing. An ASCII
        // SSID gives 0x01 and a packed one 0x21; without an SSID the byte is 0x00 or 0x20,
        // depending on the last packSSID call.
        byte byFLAG_SSID_FROM_BYTES1 = 0x01;            // from bytes 2...n
        byte byFLAG_SSID_ASCII_ENCODING = 0x00;            // default ASCII
        byte byFLAG_SSID_ANSI_ENCODING = 0x20;
        byte byFLAGS = 0x00;
        if (isHaveSSID){
            byFLAGS = (byte)(byFLAGS | byFLAG_SSID_FROM_BYTES1);
        }
        if(isChinessSSID){
            byFLAGS = (byte)(byFLAGS | byFLAG_SSID_ANSI_ENCODING);
        }else{
            byFLAGS = (byte)(byFLAGS | byFLAG_SSID_ASCII_ENCODING);
        }

        return byFLAGS;
    }
}
