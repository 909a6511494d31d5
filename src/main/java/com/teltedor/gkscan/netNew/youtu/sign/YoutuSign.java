package com.teltedor.gkscan.netNew.youtu.sign;

import java.util.Random;

/**
 * Authorization signature of a Youtu request: Base64 of HMAC-SHA1(plain, secretKey) followed by
 * the plain text "a=appid&k=secretid&e=expired&t=now&r=random&u=userid".
 */
public class YoutuSign {

    /**
     * Appends the signature to mySign. Returns 0, or -1 when the signature can't be made.
     */
    public static int appSign(String appId, String secretId, String secretKey, long expired, String userId,
                              StringBuffer mySign) {
        long now = System.currentTimeMillis() / 1000;
        int rdm = Math.abs(new Random().nextInt());
        String plainText = "a=" + appId + "&k=" + secretId + "&e=" + expired + "&t=" + now + "&r=" + rdm
                + "&u=" + userId;
        try {
            byte[] bin = HMACSHA1.getSignature(plainText, secretKey);
            byte[] plain = plainText.getBytes();
            byte[] all = new byte[bin.length + plain.length];
            System.arraycopy(bin, 0, all, 0, bin.length);
            System.arraycopy(plain, 0, all, bin.length, plain.length);
            mySign.append(Base64Util.encode(all));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
