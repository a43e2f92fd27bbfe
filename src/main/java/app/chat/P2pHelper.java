/*
 * Holds the static fields through which the chat service, its discovery loop and the Wi-Fi Direct
 * listeners share state, and collects peer names. Seals message texts with AES-GCM so they can
 * travel inside UPnP service names. encrypt and decrypt are inverses: encrypt puts a random
 * 12-byte IV before the ciphertext and its 16-byte tag and Base64-encodes the whole, and decrypt
 * splits that same layout back apart.
 */
package app.chat;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * State shared by the service, its loop and the Wi-Fi Direct listeners, and the cipher that every
 * phone of the app shares for the message texts.
 */
public class P2pHelper {

    public static ArrayList<String> deviceNames = new ArrayList<>();
    public static UUID serviceUuid;
    public static String serviceUuidString;
    public static String serviceUuidTime;
    /** Encrypted texts announced by this phone and decrypted texts received from others. */
    public static ArrayList<String> pendingMessages = new ArrayList<>();
    public static String upnpServiceType;
    public static ArrayList<String> serviceTypes;
    public static List<String> upnpServices;
    /** UUIDs of the services whose messages were already shown. */
    public static ArrayList<String> serviceNames = new ArrayList<>();
    public static String instanceName;
    public static int counter;

    /** Puts the names of the reported peers into deviceNames. */
    public static final WifiP2pManager.PeerListListener peerListener = new WifiP2pManager.PeerListListener() {
        @Override
        public void onPeersAvailable(WifiP2pDeviceList peers) {
            for (WifiP2pDevice device : peers.getDeviceList()) {
                // Peers are matched by name, so a peer reported on every pass appears once, and
                // two devices with the same name end up as one entry.
                if (!deviceNames.contains(device.deviceName)) {
                    deviceNames.add(device.deviceName);
                }
            }
        }
    };

    // AES-GCM: a text that this cipher did not make fails its tag check and throws.
    private static final SecretKeySpec KEY =
            new SecretKeySpec("wifi-direct-chat".getBytes(StandardCharsets.UTF_8), "AES");
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    // URL-safe Base64 has no ':', ',' or white space, so the text can stand in a UPnP service name.
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV for each call means the same text encrypts to a different string every
        // time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf pads the IV with zeros up to the full length, and arraycopy then fills that tail
        // with ciphertext and tag. For example, a 5-byte UTF-8 text gives 12 + 5 + 16 = 33 bytes,
        // which Base64 turns into 44 characters.
        byte[] sealed = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, sealed, IV_LENGTH, body.length);
        return Base64.encodeToString(sealed, BASE64_FLAGS);
    }

    public static String decrypt(String text) throws Exception {
        byte[] sealed = Base64.decode(text, BASE64_FLAGS);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read from the first 12 bytes. A string shorter than that, or one that was
        // altered, makes init or doFinal throw, so callers get an exception rather than a wrong
        // text.
        cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, sealed, 0, IV_LENGTH));
        return new String(cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
