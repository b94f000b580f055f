package com.portsip;

/**
 * Stand-in for the SIP SDK's enumerations: the audio routes and the audio codecs the app uses.
 */
public class PortSipEnumDefine {

    public enum AudioDevice { SPEAKER_PHONE, EARPIECE, BLUETOOTH }

    public enum AudioCodec { PCMU, PCMA, G729, GSM, OPUS }
}
