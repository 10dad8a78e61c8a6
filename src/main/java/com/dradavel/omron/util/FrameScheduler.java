/*
 * Builds and walks the command sequence for one session mode: 0 downloads readings, 1 sets the
 * clock, alarm and controls, and 2 sets the clock. Each build lays copies of template frames into
 * a fixed 250-slot array, leaving null gaps and action-marker frames. nextFrame steps through that
 * array, skipping nulls. When it reaches a marker, it calls the matching fill method, which writes
 * generated frames into the slots right after the marker. Each generated command gets its payload
 * bytes patched and an XOR checksum written, and is followed by a copy of a status frame. The
 * scheduler reads and writes the owner's address bytes, address range, readings list and ready
 * flag.
 */
package com.dradavel.omron.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

class FrameScheduler {
        // Parent
        final BleDevice owner;

        // Frame sequence; empty slots are skipped
        private Frame[] frames;

        // Current index in the sequence
        private int mPos = 0;

        // Max number of frames allowed per sequence
        private final int MAX_FRAMES = 250;

        // Slots reserved for the address frames
        private final int sizeLimit = 100;

        // Max number of sequence rebuilds
        private final int MAX_RETRIES = 15;

        /**
         * Counts rebuilds made by nextFrame; once it reaches MAX_RETRIES, calls no longer rebuild.
         */
        private int retryCount = 0;

        // Mode of operation in {NONE, READ_DATA, SET_ALARM, SET_TIME}
        private int mode = -1;

        // Initial sequence
        private final Frame[] initFrames;

        // Data download sequence
        private final Frame[] dataFrames;

        // Temperature frames
        private final Frame[] tempFrames;

        // Time-sync frames
        private final Frame[] timeFrames;

        // End frames
        private final Frame[] endFrames;

        // Address frames
        private final Frame[] addrFrames;

        // Set device time frames
        private final Frame[] nowTimeFrames;

        // Set alarm time frames
        private final Frame[] alarmFrames;

        // Set control frames
        private final Frame[] controlFrames;

        // Alarm time input, fields separated by '_'
    private String alarmTime;

        // Control inputs
        private String controlA;
        private String controlB;
        private String controlC;

        // CONSTRUCTOR
        // -------------
        public FrameScheduler(BleDevice owner, int mode, String alarmTime, String controlA, String controlB, String controlC) {
            this.owner = owner;
            this.frames = null;
            this.mPos = 0;
            this.retryCount = 0;
            this.mode = -1;
            // The templates must exist before the mode switch below, because every build copies
            // them. Each write command is paired with a following status frame that has null data.
            initFrames = new Frame[]{new Frame(249, owner.uuidStatus, nf.nf2()), new Frame(258, owner.uuidControl, nf.nf2()),
                    new Frame(231, owner.uuidTime, nf.nf2()), new Frame(45, owner.uuidAlarm, nf.nf2()),
                    new Frame(279, owner.uuidData, nf.nf2()), new Frame(34, owner.uuidData, nf.nf3()),
                    new Frame(205, owner.uuidData, nf.nf3()), new Frame(202, owner.uuidData, nf.nf3()),
                    new Frame(88, owner.uuidData, nf.nf04()), new Frame(105, owner.uuidData, nf.nf5()),
                    new Frame(88, owner.uuidWrite, nf.nf6()), new Frame(89, owner.uuidStatus, null),
                    new Frame(127, owner.uuidWrite, nf.nf7()), new Frame(245, owner.uuidStatus, null),
                    new Frame(7, owner.uuidWrite, nf.nf6()), new Frame(212, owner.uuidStatus, null),
                    new Frame(67, owner.uuidWrite, nf.nf6()), new Frame(74, owner.uuidStatus, null),
                    new Frame(280, owner.uuidWrite, nf.nf7()), new Frame(113, owner.uuidStatus, null),
                    new Frame(175, owner.uuidWrite, nf.nf8()), new Frame(296, owner.uuidStatus, null)};
            dataFrames = new Frame[]{new Frame(249, owner.uuidStatus, nf.nf2()), new Frame(258, owner.uuidControl, nf.nf2()),
                    new Frame(231, owner.uuidTime, nf.nf2()), new Frame(45, owner.uuidAlarm, nf.nf2()),
                    new Frame(279, owner.uuidData, nf.nf2()), new Frame(34, owner.uuidData, nf.nf3()),
                    new Frame(205, owner.uuidData, nf.nf3()), new Frame(202, owner.uuidData, nf.nf3()),
                    new Frame(88, owner.uuidData, nf.nf4()), new Frame(105, owner.uuidData, nf.nf5()),
                    new Frame(88, owner.uuidWrite, nf.nf6()), new Frame(89, owner.uuidStatus, null),
                    new Frame(127, owner.uuidWrite, nf.nf7()), new Frame(245, owner.uuidStatus, null),
                    new Frame(7, owner.uuidWrite, nf.nf6()), new Frame(212, owner.uuidStatus, null),
                    new Frame(67, owner.uuidWrite, nf.nf6()), new Frame(74, owner.uuidStatus, null),
                    new Frame(280, owner.uuidWrite, nf.nf7()), new Frame(113, owner.uuidStatus, null),
                    new Frame(175, owner.uuidWrite, nf.nf8()), new Frame(296, owner.uuidStatus, null)};
            tempFrames = new Frame[]{new Frame(208, owner.uuidWrite, nf.nf9()), new Frame(290, owner.uuidStatus, null)};
            timeFrames = new Frame[]{new Frame(208, owner.uuidWrite, nf.nf09()), new Frame(290, owner.uuidStatus, null)};
            endFrames = new Frame[]{new Frame(88, owner.uuidWrite, nf.nf10()), new Frame(296, owner.uuidStatus, null)};
            addrFrames = new Frame[]{new Frame(70, owner.uuidWrite, nf.nf11()), new Frame(41, owner.uuidStatus, null)};
            nowTimeFrames = new Frame[]{new Frame(187, owner.uuidWrite, nf.nf12()), new Frame(290, owner.uuidStatus, null)};
            alarmFrames = new Frame[]{new Frame(91, owner.uuidWrite, nf.nf13()), new Frame(113, owner.uuidStatus, null)};
            controlFrames = new Frame[]{new Frame(88, owner.uuidWrite, nf.nf14()), new Frame(212, owner.uuidStatus, null)};
            this.mode = mode;
            switch (this.mode){
                case 0:
                    buildDataSequence();
                    // The readings list is created only in this mode, so handleReadingNotify
                    // depends on mode 0.
                    owner.readings = new ArrayList<>();
                    break;
                case 1:
                    // These are stored only here. The alarm and control markers appear only in the
                    // alarm sequence, so no other mode reads these fields.
                    this.alarmTime = alarmTime;
                    this.controlA = controlA;
                    this.controlB = controlB;
                    this.controlC = controlC;
                    buildAlarmSequence();
                    break;
                case 2:
                    buildTimeSequence();
                    break;
            }
            this.retryCount = 0;
        }

        /**
         * Layout: initial frames in slots 0-21, the clock marker in 22, its generated frames in
         * 23-24, time frames in 25-26 and end frames in 27-28. Setting mPos to -1 makes the first
         * advance land on slot 0.
         */
        private void buildTimeSequence(){
            // Initialize frames to null
            frames = new Frame[MAX_FRAMES];
            Arrays.fill(frames, null);

            // Insert the initial frames
            int counter = 0;
            for(Frame iFrame : initFrames){
                this.frames[counter] = new Frame(iFrame, null);
                counter++;
            }

            // insert local-time into set time section
            frames[counter] = new Frame(null,"call genNowTimeCmd");
            counter++;
            // Skips the two slots fillNowTimeFrame writes, so the fixed frames after them are not
            // overwritten.
            counter += nowTimeFrames.length;

            // setup time
            for(Frame iFrame : this.timeFrames){
                this.frames[counter] = new Frame(iFrame, null);
                counter++;
            }

            // finally, add the end frames
            for (Frame iFrame : this.endFrames) {
                this.frames[counter] = new Frame(iFrame, null);
                counter++;
            }
            mPos = -1;
            owner.ready = true;
        }

        /**
         * Layout: download frames 0-21, address marker 22, address slots 23-122, temperature
         * marker 123, its frames 124-125, clock marker 128, clock frames 129-130, and end frames
         * 131-132.
         */
        private void buildDataSequence(){
            // Initialize frames to null
            frames = new Frame[MAX_FRAMES];
            Arrays.fill(frames, null);

            // Insert the data download frames
            int counter = 0;
            for(Frame iFrame : this.dataFrames){
                frames[counter] = new Frame(iFrame, null);
                counter++;
            }

            // address frames are generated after this marker
            frames[counter] = new Frame(null,"call genDataAddrCmds");

            // leave room for the address frames
            counter = counter + sizeLimit + 1;
            frames[counter] = new Frame(null,"call genGetTempExtra");

            // insert local-time into set time section
            counter = counter + 5;
            frames[counter] = new Frame(null,"call genNowTimeCmd");
            counter += nowTimeFrames.length + 1;


            // finally, add the end frames
            for (Frame iFrame : endFrames) {
                frames[counter] = new Frame(iFrame, null);
                counter++;
            }
            // The -1 marks the address bytes as unknown until a memory-info notification stores
            // real ones. fillAddressFrames and fillTempFrame write nothing while it stays.
            owner.addrLow = owner.addrHigh = (byte)(-1);
            owner.startAddress = owner.endAddress = -1;
            mPos = -1;
            owner.ready = true;                                        // ...and ready
        }

        /**
         * Layout: data frames 0-21, clock marker 22 with slots 23-24, alarm marker 25 with 26-27,
         * control marker 28 with 29-30, and end frames 31-32.
         */
        private void buildAlarmSequence() {
            frames = new Frame[MAX_FRAMES];
            Arrays.fill(frames, null);

            // reuse dataFrames
            int counter = 0;
            for (Frame iFrame : this.dataFrames) {
                this.frames[counter] = new Frame(iFrame, null);
                counter++;
            }

            // insert local-time into set time section
            this.frames[counter] = new Frame(null, "call genNowTimeCmd");
            counter++;
            counter += this.nowTimeFrames.length;

            // set alarm time
            this.frames[counter] = new Frame(null, "call genAlmTimeCmd");
            counter++;
            counter += this.alarmFrames.length;

            // set control commands
            this.frames[counter] = new Frame(null, "call genControlCmd");
            counter++;
            counter += this.controlFrames.length;

            // finally, add the end-frames
            for (Frame iFrame : endFrames) {
                this.frames[counter] = new Frame(iFrame, null);
                counter++;
            }
            mPos = -1;
            owner.ready = true;                                        // ...and ready
        }


    // Returns null if no more frames or if device not ready.
    // Unless reset is set, the sequence is rebuilt up to MAX_RETRIES times.
    // ---------------
    public Frame nextFrame(boolean reset) {
        Frame ret = null;
        // While reset is false and fewer than MAX_RETRIES rebuilds have happened, each call
        // rebuilds the mode's sequence and counts one rebuild. A rebuild also sets mPos back to -1
        // and owner.ready to true.
        if(!reset && retryCount < MAX_RETRIES) {
            switch (mode) {
                case 0:
                    buildDataSequence();
                    break;
                case 1:
                    buildAlarmSequence();
                    break;
                case 2:
                    buildTimeSequence();
                    break;
                default:
                    break;
            }
            retryCount++;
        }
        // Moves past the current slot, then over null gaps. Running past slot 249 ends the
        // sequence with null.
        mPos++;
        // Find next valid frame
        while(mPos < MAX_FRAMES && frames[mPos] == null){
            mPos++;
        }
        if(mPos >= MAX_FRAMES)
            return ret;
        // A marker frame is not returned. The matching fill method writes the slots after it, then
        // nextFrame runs again with the same flag to pick the result. An unrecognised action fills
        // nothing.
        if(frames[mPos].action ==  null){
            ret = frames[mPos];
        } else {
            if (frames[mPos].action.equals("call genDataAddrCmds"))
                fillAddressFrames(mPos+1);
            else if (frames[mPos].action.equals("call genGetTempExtra"))
                fillTempFrame(mPos+1);
            else if (frames[mPos].action.equals("call genNowTimeCmd"))
                fillNowTimeFrame(mPos+1);
            else if (frames[mPos].action.equals("call genAlmTimeCmd"))
                fillAlarmFrame(mPos+1);
            else if (frames[mPos].action.equals("call genControlCmd"))
                fillControlFrame(mPos+1);
            ret = nextFrame(reset);
        }
        // Whatever was found, a false ready flag on the owner turns the result into null.
        if(!owner.ready){
            ret = null;
        }
        return ret;
    }

    // Address frames encoding...
    private void fillAddressFrames(int startPos){
        // Leaves the reserved slots empty while either address byte is still the -1 marker.
        if(owner.addrLow == (byte)(-1) || owner.addrHigh == (byte)(-1)){
            return;
        }
        // Through nf21 and nf22, addrHigh is the oldest slot and addrLow is the count. Slot 2 and
        // count 3 give a start of 512 + 2*14 = 540 and an exclusive end of 540 + 3*14 = 582.
        int startAddr = nf.nf21(new byte[]{owner.addrLow, owner.addrHigh});
        int endAddr = nf.nf22(new byte[]{owner.addrLow, owner.addrHigh});
        owner.startAddress = startAddr;
        owner.endAddress = endAddr;
        int pos = startPos;
        // Each address takes a command slot and a status slot, and pos + 1 < limit keeps both
        // inside the 100 reserved slots. At most 50 addresses are requested per build; starting
        // from slot 23, the limit is 123.
        int limit = Math.min(startPos + sizeLimit, frames.length);
        while(startAddr < endAddr && pos + 1 < limit){
            // Address 540 is 0x021C, so bytes 3 and 4 become 0x02 and 0x1C. The checksum of bytes
            // 0-6 is computed after this patch, so it covers the address, and goes in byte 7.
            byte[] encodedAddr = {(byte)(startAddr >> 8),(byte)(startAddr)};
            frames[pos] = new Frame(addrFrames[0]);
            frames[pos].setDataByte(3,encodedAddr[0]);
            frames[pos].setDataByte(4,encodedAddr[1]);
            byte CRC = xorChecksum(Frame.getData(frames[pos]), 0, 6);
            frames[pos].setDataByte(7, CRC);
            pos++;
            frames[pos] = new Frame(addrFrames[1]);
            pos++;
            // Readings lie 14 bytes apart, so 540, 554 and 568 are requested before the loop
            // reaches 582.
            startAddr += 14;
        }
    }

    private void fillNowTimeFrame(int pos){
        // Encoded date
        String[] now = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()).split("_");
        byte[] nTime = nf.nf23(now);
        byte yearH = nTime[0]; byte yearL = nTime[1]; byte month = nTime[2]; byte day = nTime[3]; byte hours = nTime[4]; byte minutes = nTime[5]; byte seconds = nTime[6];

        // Encoded date to frame
        frames[pos] = new Frame(nowTimeFrames[0]);
        frames[pos].setDataByte(6,yearH);
        frames[pos].setDataByte(7,yearL);
        frames[pos].setDataByte(8,month);
        frames[pos].setDataByte(9,day);
        frames[pos].setDataByte(10,hours);
        frames[pos].setDataByte(11,minutes);
        frames[pos].setDataByte(12,seconds);

        // CRC
        byte CRC = xorChecksum(Frame.getData(frames[pos]), 0, 14);
        frames[pos].setDataByte(15,CRC);

        // The status copy goes in the next slot, right after its command, as in every fill method.
        frames[pos+1] = new Frame(nowTimeFrames[1]);
    }

    private void fillTempFrame(int pos){
        // Byte 6 carries addrLow, the stored-reading count. While it is still -1, both slots stay
        // null and nextFrame skips them.
        if(owner.addrLow != (byte)(-1)){
            frames[pos] = new Frame(tempFrames[0]);
            frames[pos].setDataByte(6,owner.addrLow);
            frames[pos].setDataByte(7,(byte) 0);

            // CRC
            byte CRC = xorChecksum(Frame.getData(frames[pos]), 0, 14);
            frames[pos].setDataByte(15,CRC);

            frames[pos+1] = new Frame(tempFrames[1]);
        }
    }

    // the alarmTime/controlA/controlB/controlC are valid only for setting alarm time frame/ CONTROL frame
    private void fillAlarmFrame(int pos){
        // alarmTime must hold at least hour and minute fields separated by '_'. nf24 fixes the
        // second at 0, and hour, minute and second go to bytes 6, 7 and 12.
        byte[] alarm = nf.nf24(alarmTime.split("_"));
        byte hour = alarm[0]; byte minute = alarm[1]; byte second = alarm[2];
        // Encoded user input to frame
        frames[pos] = new Frame(alarmFrames[0]);
        frames[pos].setDataByte(6,hour);
        frames[pos].setDataByte(7,minute);
        frames[pos].setDataByte(12,second);

        // CRC
        byte CRC = xorChecksum(Frame.getData(frames[pos]), 0, 14);
        frames[pos].setDataByte(15,CRC);

        frames[pos+1] = new Frame(alarmFrames[1]);
    }

    // the alarmTime/controlA/controlB/controlC are valid only for setting alarm time frame/ CONTROL frame
    private void fillControlFrame(int pos){
        // nf25 turns the backlight word and two volume labels into bytes. A label that is not one
        // of the volume names becomes -1, because indexOf finds nothing.
        byte[] control = nf.nf25(controlA, controlB, controlC);
        byte backlight = control[0]; byte alarmVolume = control[1]; byte syncVolume = control[2];
        byte reserved1 = control[3]; byte reserved2 = control[4]; byte reserved3 = control[5];
        // Encoded user input to frame
        frames[pos] = new Frame(controlFrames[0]);
        // The byte positions in the frame differ from nf25's order: sync volume goes to 7,
        // backlight to 8 and alarm volume to 10. The three reserved zeros go to 6, 9 and 12.
        frames[pos].setDataByte(6,reserved1);
        frames[pos].setDataByte(7,syncVolume);
        frames[pos].setDataByte(8,backlight);
        frames[pos].setDataByte(9,reserved2);
        frames[pos].setDataByte(10,alarmVolume);
        frames[pos].setDataByte(12,reserved3);

        // CRC
        byte CRC = xorChecksum(Frame.getData(frames[pos]), 0, 14);
        frames[pos].setDataByte(15,CRC);

        frames[pos+1] = new Frame(controlFrames[1]);
    }

    /**
     * end is inclusive, so (0, 14) covers 15 bytes. Sign-extended bytes still XOR the same low 8
     * bits, which the final cast keeps. For the fresh command 4, 0x20, 0, 0x24, bytes 0-3 XOR to
     * 0.
     */
    private byte xorChecksum(byte[] data, int start, int end){
        int checksum = 0x00;
        for(int i=start ;i <= end; i++)
            checksum ^= data[i];
        return (byte)(checksum & 0xff);
    }

    }
