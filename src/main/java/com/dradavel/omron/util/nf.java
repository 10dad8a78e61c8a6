package com.dradavel.omron.util;

/**
 * The thermometer protocol in plain Java, written in place of the absent native library with the
 * same signatures: UUID strings, command templates, and the decoding of status values and readings.
 *
 * Command frame: [0] length, [1] command code, payload, and the XOR of all earlier bytes in the
 * last byte. The 16-byte commands carry their payload in bytes 6-12 and the checksum in byte 15;
 * the address command is 8 bytes with the address in bytes 3-4 and the checksum in byte 7.
 *
 * Status value (read from the status characteristic, 16 bytes): [0] flags (1 ready, 2 memory info,
 * 4 reading), [1] the command answered, [15] checksum. Memory info: [6] number of stored readings,
 * [7] slot of the oldest. Reading: [3-4] its address, [6-7] temperature + 0.84 in hundredths of a
 * degree (high, low), [8-9] the same for the extra sensor (0 when none), [10] year - 1986,
 * [11] month, [12] day, [13] hour, [14] minute.
 */
public class nf {

    // Readings are stored from this address on, one every ADDRESS_STEP bytes.
    private static final int MEMORY_BASE = 0x0200;
    private static final int ADDRESS_STEP = 14;

    // Indexed by the volume levels 0-3.
    private static final String[] VOLUMES = {"off", "small", "mid", "loud"};

    /**
     * Low byte of the temperature; month and day take no part in it here.
     */
    public static int nf26(byte[] input) {
        return input[0] & 0xff;
    }

    /**
     * Years since 1986 from {hour, year byte}.
     */
    public static int nf27(byte[] input) {
        return input[1] & 0xff;
    }

    /**
     * First reading address from {count, oldest slot}.
     */
    public static int nf21(byte[] addr) {
        return MEMORY_BASE + (addr[1] & 0xff) * ADDRESS_STEP;
    }

    /**
     * End of the readings (exclusive) from {count, oldest slot}.
     */
    public static int nf22(byte[] addr) {
        return nf21(addr) + (addr[0] & 0xff) * ADDRESS_STEP;
    }

    /**
     * {"yyyy","MM","dd","HH","mm","ss"} to year high, year low, month, day, hour, minute, second.
     */
    public static byte[] nf23(String[] input) {
        int year = Integer.parseInt(input[0]);
        return new byte[]{(byte) (year >> 8), (byte) year, Byte.parseByte(input[1]), Byte.parseByte(input[2]),
                Byte.parseByte(input[3]), Byte.parseByte(input[4]), Byte.parseByte(input[5])};
    }

    /**
     * Alarm time {"HH","MM"} to hour, minute, second (always 0).
     */
    public static byte[] nf24(String[] input) {
        return new byte[]{Byte.parseByte(input[0]), Byte.parseByte(input[1]), 0};
    }

    /**
     * Backlight "on"/"off" and the alarm and sync volume labels to backlight, alarm volume, sync
     * volume, then three reserved zero bytes.
     */
    public static byte[] nf25(String buttonStatus, String L2, String middleBytes) {
        return new byte[]{(byte) ("on".equals(buttonStatus) ? 1 : 0), (byte) volume(L2), (byte) volume(middleBytes), 0, 0, 0};
    }

    private static int volume(String label) {
        return java.util.Arrays.asList(VOLUMES).indexOf(label);
    }

    /**
     * BleDevice calls this with indices 0-11 for its UUID strings: 0 service, 1 data, 2 write,
     * 3 read, 4 indicate, 5 notify, 6 status, 7 control, 8 time, 9 alarm, 10 extra, 11 the
     * notification descriptor (the standard client configuration descriptor).
     */
    public static String nf1(int i) {
        if (i == 11)
            return "00002902-0000-1000-8000-00805f9b34fb";
        return String.format("%04x7e57-9d1b-4c65-8a3e-b0b7d7e5a1c0", 0xb7a0 + i);
    }

    /**
     * This protocol has no texts by id.
     */
    public static String nf28(int id) {
        return null;
    }

    /**
     * Reading bytes of a status value: low temperature byte, year, month, day, hour, minute and
     * the address (high, low).
     */
    public static byte[] nf20(byte[] input) {
        return new byte[]{input[7], input[10], input[11], input[12], input[13], input[14], input[3], input[4]};
    }

    // 1 when the status value carries memory info
    public static int nf15(byte[] input) {
        return (input[0] >> 1) & 1;
    }

    // 1 when the status value carries a reading
    public static int nf16(byte[] input) {
        return (input[0] >> 2) & 1;
    }

    // 1 when the thermometer is ready for the next command
    public static int nf17(byte[] input) {
        return input[0] & 1;
    }

    // Number of stored readings
    public static int nf18(byte[] input) {
        return input[6];
    }

    // Slot of the oldest reading
    public static int nf19(byte[] input) {
        return input[7];
    }

    // Notifications on
    public static byte[] nf2() {
        return new byte[]{1};
    }

    // Wake-up frame on the data channel
    public static byte[] nf3() {
        return command(0x10, 4);
    }

    // Data channel: download mode
    public static byte[] nf4() {
        return command(0x11, 4);
    }

    // Data channel: device info mode
    public static byte[] nf04() {
        return command(0x12, 4);
    }

    // Data channel notifications off once it is set up
    public static byte[] nf5() {
        return new byte[]{0};
    }

    // Open session
    public static byte[] nf6() {
        return command(0x20, 4);
    }

    // Keep alive
    public static byte[] nf7() {
        return command(0x21, 4);
    }

    // Ask for memory info
    public static byte[] nf8() {
        return command(0x22, 4);
    }

    // Readings taken: byte 6 is the number read
    public static byte[] nf9() {
        return command(0x30, 16);
    }

    // Read device info
    public static byte[] nf09() {
        return command(0x31, 16);
    }

    // End session
    public static byte[] nf10() {
        return command(0x2f, 4);
    }

    // Read the reading at the address in bytes 3-4
    public static byte[] nf11() {
        return command(0x40, 8);
    }

    // Set the clock (bytes 6-12 from nf23)
    public static byte[] nf12() {
        return command(0x50, 16);
    }

    // Set the alarm (bytes 6, 7 and 12 from nf24)
    public static byte[] nf13() {
        return command(0x51, 16);
    }

    // Set backlight and volumes (from nf25)
    public static byte[] nf14() {
        return command(0x52, 16);
    }

    private static byte[] command(int code, int length) {
        byte[] frame = new byte[length];
        frame[0] = (byte) length;
        frame[1] = (byte) code;
        for (int i = 0; i < length - 1; i++)
            frame[length - 1] ^= frame[i];
        return frame;
    }
}
