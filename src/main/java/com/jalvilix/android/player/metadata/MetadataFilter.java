/*
 * Pulls ID3 GEOB payloads out of an MPEG-2 transport stream that arrives in arbitrary chunks
 * through filter(), and reports them with their presentation times to a VideoEventListener.
 * filter() splits the bytes into packets on the 'G' sync byte and keeps a partial packet in
 * mTmpBuffer until the next call completes it. processPacket() then runs a forward-only state
 * machine: the PAT gives the PMT PID, and the PMT gives the PCR, video and metadata PIDs. The
 * first video PES start sets the start timestamp and raises event 101. Metadata PES packets are
 * then reassembled and parsed, and each complete tag raises event 100. All parsing state lives in
 * fields, so chunks must be passed in stream order from one thread.
 */
package com.jalvilix.android.player.metadata;

import android.os.Bundle;
import android.util.Log;

import com.jalvilix.android.player.hls.MetadataFilterInterface;
import com.jalvilix.android.player.m3u8proxy.VideoEventListener;
import com.jalvilix.android.player.util.JalvilixDebuger;

public class MetadataFilter implements MetadataFilterInterface {
    private static final String TAG = "MetadataFilter";
    private VideoEventListener mListener;

    /**
     * A transport packet is 188 bytes, and filter() hands processPacket only the 187 bytes after
     * the sync byte, so offset 0 of a packet is the byte holding the PUSI flag and the high PID
     * bits.
     */
    private static final int PACKET_LEN = 187;
    private static final char SYNC_BYTE = 'G';
    /**
     * Survives across filter() calls, so a sync byte that is the last byte of one buffer makes the
     * packet start at index 0 of the next buffer.
     */
    private boolean mSyncByteFound = false;
    /**
     * Holds the head of a packet that was cut off at the end of a buffer; mTmpBufSize is how many
     * bytes of it are filled, and 0 means none are pending.
     */
    private byte[] mTmpBuffer = new byte[PACKET_LEN];
    private int mTmpBufSize = 0;

    private int mMetaDataPid;
    private int mPcrPid;
    private int mPMTPid;
    private int mVideoPid;

    /**
     * States only move forward, PAT to PMT to video to metadata; no code here sets the state back
     * to WAITING_PAT.
     */
    private enum State
    {
        WAITING_PAT,
        WAITING_PMT,
        WAITING_VIDEO,
        WAITING_METADATA
    }

    private State mState;

    /**
     * Payload of the metadata PES being reassembled, sized from the PES length field; null when
     * the last start was invalid, so continuation packets are dropped until the next good start.
     */
    private byte[] mPesBuffer;
    private int mPesPaketLen = 0;
    private int mPesBufSize;
    /**
     * PES header bytes still to skip; when the header runs past the end of a packet, the remainder
     * is carried here and skipped at the start of the next packet.
     */
    private int mPesHeaderSize;

    /**
     * Raw 33-bit PTS values in 90 kHz ticks, the same unit as mCurrPcr's base; the getters divide
     * by 90 to give milliseconds.
     */
    private long mStartTimestamp;
    private long mCurrTimestamp;
    private long mCurrPcr;

    private int mCurrMetadataSize;
    private byte[] mCurrMetadata;

    public MetadataFilter(VideoEventListener listener) {
        mState = State.WAITING_PAT;
        mListener = listener;
        JalvilixDebuger.d(TAG, "Metadata filter created ");
    }

    /**
     * Returns the field itself, not a copy: the object bytes of the last GEOB frame extracted, or
     * null before the first one.
     */
    public byte[] getMetadata() {
        return mCurrMetadata;
    }

    // timestamps run on the 90 kHz clock; dividing by 90 gives milliseconds
    public long getTimestamp() {
        return mCurrTimestamp/90;
    }

    /**
     * PTS of the first video PES start in milliseconds; 0 until that packet has been seen.
     */
    public long getStartTimestamp() {
        return mStartTimestamp/90;
    }

    public void filter(byte[] readBuffer, int readBytes) {
        int inputBufInd = 0;
        // Example: with 100 bytes pending and readBytes 500, 87 bytes finish the packet, it is
        // processed, and the sync-byte scan resumes at index 87.
        if (mTmpBufSize > 0) {
            // complete the partial packet left over from the previous call
            if (readBytes < PACKET_LEN - mTmpBufSize)
            {
                System.arraycopy(readBuffer, 0, mTmpBuffer, mTmpBufSize, readBytes);
                mTmpBufSize += readBytes;
                return;
            }
            System.arraycopy(readBuffer, 0, mTmpBuffer, mTmpBufSize, PACKET_LEN - mTmpBufSize);
            inputBufInd = PACKET_LEN - mTmpBufSize;
            processPacket(mTmpBuffer, 0);
            mTmpBufSize = 0;
        }
        // Example with 400 bytes and sync bytes at 0, 188 and 376: packets at 1 and 189 are
        // processed, the 23 bytes from 377 are saved, and the index jumps past readBytes to end
        // the loop.
        while (inputBufInd < readBytes) {
            if (mSyncByteFound) {
                if ((readBytes - inputBufInd) >= 187) {
                    processPacket(readBuffer, inputBufInd);
                } else {
                    mTmpBufSize = readBytes - inputBufInd;
                    System.arraycopy(readBuffer, inputBufInd, mTmpBuffer, 0, mTmpBufSize);
                }

                // Stepping a full packet even when only a partial one was saved pushes the index
                // past readBytes, which ends the loop.
                inputBufInd += 187;
                mSyncByteFound = false;
                continue;
            }
            if (readBuffer[inputBufInd] == SYNC_BYTE) {
                mSyncByteFound = true;
            }
            inputBufInd++;
        }

    }

    private void processPacket(byte[] readBuffer, int packetStart) {
        int ind = packetStart;
        /* decode ts header */
        boolean pusi;
        // The PID is 13 bits: the low five bits of the first byte and all of the second.
        int pid = (readBuffer[ind] & 0x1F) << 8 | (readBuffer[ind+1] & 0xFF);
        switch (mState) {
            case WAITING_PAT: {
                if (pid == 0) {
                    JalvilixDebuger.d(TAG, "PAT found ");

                    // Adaptation field control is 1 for payload only, 2 for adaptation field only
                    // and 3 for both, so the field is skipped for 2 or 3 and a payload is parsed
                    // only for 1 or 3.
                    int af = (readBuffer[ind+2] & 0x30) >> 4;
                    ind += 3;
                    if (af == 2 || af == 3) {
                        int afl = readBuffer[ind] & 0xFF;
                        ind += afl + 1;
                        JalvilixDebuger.d(TAG, "AF found " + afl);
                    }
                    if (af == 1 || af == 3) {
                        // Skips the one-byte pointer field in front of the PSI section; parsing
                        // starts right after it.
                        ind++;
                        parsePat(readBuffer, ind);
                    }
                }
                break;
            }
            case WAITING_PMT: {
                if (pid == mPMTPid) {
                    int af = (readBuffer[ind+2] & 0x30) >> 4;
                    ind += 3;
                    if (af == 2 || af == 3) {
                        int afl = readBuffer[ind] & 0xFF;
                        ind += afl + 1;
                        JalvilixDebuger.d(TAG, "AF found " + afl);
                    }
                    if (af == 1 || af == 3) {
                        ind++;
                        parsePmt(readBuffer, ind);
                    }
                }
                break;
            }
            case WAITING_VIDEO: {
                if (pid == mVideoPid) {
                    int af = (readBuffer[ind + 2] & 0x30) >> 4;
                    // PUSI marks a packet that begins a new PES packet; only such packets carry
                    // the start code and PTS read below.
                    pusi = ((readBuffer[ind] & 0x40) >> 6) == 1;
                    ind += 3;
                    if (af == 2 || af == 3) {
                        int afl = readBuffer[ind] & 0xFF;
                        ind += afl + 1;
                        JalvilixDebuger.d(TAG, "AF found " + afl);
                    }
                    if (af == 1 || af == 3) {
                        if (pusi) {

                            if (readBuffer[ind] != 0 || readBuffer[ind + 1] != 0 || readBuffer[ind + 2] != 1) {
                                Log.e(TAG, "PES START CODE not found");
                                break;
                            }
                            // Skips the 3-byte start code, the stream id and the 2-byte PES
                            // length, landing on the first flag byte.
                            ind += 6;

                            int ptsdts = (readBuffer[ind + 1] & 0xC0) >> 6;
                            mPesHeaderSize = readBuffer[ind + 2] & 0xFF;

                            ind += 3;
                            // Rebuilds the 33-bit PTS spread over five bytes around marker bits.
                            // Example: a PTS of 900000 ticks gives 10000 ms in the event.
                            mStartTimestamp = (long) (readBuffer[ind] & 0x0E) << 29;
                            mStartTimestamp += (long) (readBuffer[ind + 1] & 0xFF) << 22;
                            mStartTimestamp += (long) (readBuffer[ind + 2] & 0xFE) << 14;
                            mStartTimestamp += (long) (readBuffer[ind + 3] & 0xFF) << 7;
                            mStartTimestamp += (long) (readBuffer[ind + 4] & 0xFE) >> 1;

                            JalvilixDebuger.d(TAG, "Start timestamp : " + mStartTimestamp/90 + " " + ptsdts + " " + mPesHeaderSize);
                            // Only the first video PES start is used; after this switch, video
                            // packets are no longer examined.
                            mState = State.WAITING_METADATA;
                            if (mListener != null) {
                                Bundle data = new Bundle();
                                data.putLong("timestamp", mStartTimestamp/90);
                                mListener.onVideoEvent(101, data);
                            }
                        }
                    }
                }
                break;
            }
            case WAITING_METADATA:
                if (pid == mMetaDataPid) {
                    int pl = packetStart;
                    int af = (readBuffer[ind + 2] & 0x30) >> 4;
                    pusi = ((readBuffer[ind] & 0x40) >> 6) == 1;
                    ind += 3;
                    if (af == 2 || af == 3) {
                        int afl = readBuffer[ind] & 0xFF;
                        ind += afl + 1;
                        JalvilixDebuger.d(TAG, "AF found " + afl);
                    }
                    if (af == 1 || af == 3) {
                        // PUSI is passed as 1 or 0 so parseMetadata knows whether to expect a new
                        // PES header or to append to the PES in progress.
                        if (parseMetadata(readBuffer, pl, ind, pusi ? 1 : 0) == true) {
                            if (mListener != null) {
                                Bundle data = new Bundle();
                                data.putByteArray("metadata", mCurrMetadata);
                                data.putLong("timestamp", mCurrTimestamp/90);
                                JalvilixDebuger.d(TAG, "mCurrTimestamp:" + mCurrTimestamp + " /90:"+mCurrTimestamp/90);
                                mListener.onVideoEvent(100, data);
                            }
                        }
                    }
                }
                // In this state, the PCR PID is checked even after a metadata packet matched; the
                // PCR is read only when an adaptation field is present.
                if (pid == mPcrPid) {
                    int af = (readBuffer[ind + 2] & 0x30) >> 4;
                    ind += 3;
                    if (af==2 || af ==3) {
                        parsePCR(readBuffer, ind);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The index points at the adaptation field length byte; the next byte holds the flags, and
     * 0x10 is the PCR flag.
     */
    private void parsePCR(byte[] readBuffer, int packetStart) {
        int ind = packetStart;
        int af_len = readBuffer[ind++] & 0xFF;
        if (af_len > 0) {
            if ((readBuffer[ind++] & 0x10) >> 4 == 1) {
                // Only the 33-bit PCR base is rebuilt: four whole bytes plus the top bit of the
                // fifth. The 9-bit extension is not read, so the value is in 90 kHz ticks.
                mCurrPcr = (long) (readBuffer[ind++] & 0xFF) << 25;
                mCurrPcr += (long) (readBuffer[ind++] & 0xFF) << 17;
                mCurrPcr += (long) (readBuffer[ind++] & 0xFF) << 9;
                mCurrPcr += (long) (readBuffer[ind++] & 0xFF) << 1;
                mCurrPcr += (long) (readBuffer[ind++] & 0x80) >> 7;

                if (mCurrPcr<0) {
                    JalvilixDebuger.d(TAG, "PCR  - : " + readBuffer[ind-5] + " "+readBuffer[ind-4]+" "+readBuffer[ind-3]+" "+readBuffer[ind-2]+" "+readBuffer[ind-1]);
                }
            }

        }
    }



    /**
     * Returns true only when this packet completes a PES payload that holds an ID3 tag whose first
     * frame is GEOB; mCurrMetadata then holds that frame's object bytes.
     */
    private boolean parseMetadata(byte[] readBuffer, int packetStart, int ind, int pusi) {
        if (pusi == 1) {
            if (readBuffer[ind] != 0 || readBuffer[ind + 1] != 0 || readBuffer[ind + 2] != 1) {
                Log.e(TAG, "PES START CODE not found");
                return false;
            }
            ind += 3;
            //stream id
            int stid = readBuffer[ind] & 0xFF;

            //PES packet len
            mPesPaketLen = (readBuffer[ind + 1] & 0xFF) << 8 | (readBuffer[ind + 2] & 0xFF);

            ind += 3;

            JalvilixDebuger.d(TAG, "" + readBuffer[ind] + " " + readBuffer[ind + 1] + " " + readBuffer[ind + 2] + " " + readBuffer[ind + 3] + " " + readBuffer[ind + 4]);
            // The top two bits of the second flag byte are the PTS/DTS flags; they are only
            // logged, and a PTS is read regardless.
            int ptsdts = (readBuffer[ind + 1] & 0xC0) >> 6;
            mPesHeaderSize = readBuffer[ind + 2] & 0xFF;

            ind += 3;
            JalvilixDebuger.d(TAG, "Stream id : " + stid + " " + mPesPaketLen + " ptsdst : " + ptsdts + " hl :" + mPesHeaderSize);

            mCurrTimestamp = (long) (readBuffer[ind] & 0x0E) << 29;
            mCurrTimestamp += (long) (readBuffer[ind + 1] & 0xFF) << 22;
            mCurrTimestamp += (long) (readBuffer[ind + 2] & 0xFE) << 14;
            mCurrTimestamp += (long) (readBuffer[ind + 3] & 0xFF) << 7;
            mCurrTimestamp += (long) (readBuffer[ind + 4] & 0xFE) >> 1;
            JalvilixDebuger.d(TAG, "Curr " + mCurrTimestamp / 90);
            JalvilixDebuger.d(TAG, "ptsdts: " + mCurrTimestamp / 90000.0 + " PCR " + mCurrPcr);

            // The 3 covers the two flag bytes and the header length byte. Example: a PES length of
            // 100 with a header length of 5 leaves 92 payload bytes.
            int pesDataLen = mPesPaketLen - 3 - mPesHeaderSize;
            if (pesDataLen < 0) {
                Log.e(TAG, "Invalid PES length");
                mPesBuffer = null;
                return false;
            }
            mPesBuffer = new byte[pesDataLen];
            mPesBufSize = 0;
            // The end of this packet is packetStart + PACKET_LEN. If the optional header reaches
            // it, the bytes left to skip are carried into the next packet.
            if (mPesHeaderSize >= packetStart + PACKET_LEN - ind) {
                mPesHeaderSize -= packetStart + PACKET_LEN - ind;
                return false;
            } else {
                ind += mPesHeaderSize;
                mPesHeaderSize = 0;
            }
        }
        if (mPesBuffer == null) {
            return false;
        } else {
            if (mPesHeaderSize != 0 && mPesHeaderSize < packetStart + PACKET_LEN - ind) {
                ind += mPesHeaderSize;
                mPesHeaderSize = 0;
            }
        }
        // Copies whatever is smaller: the room left in mPesBuffer or the rest of this packet.
        // Packet bytes beyond the PES length are ignored.
        if (mPesBuffer.length - mPesBufSize > packetStart + PACKET_LEN - ind) {
            System.arraycopy(readBuffer, ind, mPesBuffer, mPesBufSize, packetStart + PACKET_LEN - ind);
            mPesBufSize += packetStart + PACKET_LEN - ind;
        } else {
            System.arraycopy(readBuffer, ind, mPesBuffer, mPesBufSize, mPesBuffer.length - mPesBufSize);
            mPesBufSize = mPesBuffer.length;
        }

        if (mPesBufSize == mPesBuffer.length) {
            int pi = 0;
            // 21 bytes is the 10-byte ID3 header, the 10-byte frame header and the encoding byte,
            // the least that is read before the strings.
            if (mPesBuffer.length < 21) {
                Log.e(TAG, "ID3  tag not found");
                mPesBuffer = null;
                return false;
            }
            if (mPesBuffer[pi++] != 'I' || mPesBuffer[pi++] != 'D' || mPesBuffer[pi++] != '3') {
                Log.e(TAG, "ID3  tag not found");
                mPesBuffer = null;
                return false;
            }
            // Skips the 2 version bytes and the flags byte after "ID3".
            pi += 3;

            // The sizes are syncsafe, with 7 bits per byte. Example: bytes 00 00 02 01 give 2 << 7
            // + 1 = 257.
            int tagsize = (mPesBuffer[pi] & 0x7F) << 21;
            tagsize += (mPesBuffer[pi + 1] & 0x7F) << 14;
            tagsize += (mPesBuffer[pi + 2] & 0x7F) << 7;
            tagsize += (mPesBuffer[pi + 3] & 0x7F);
            pi += 4;

            JalvilixDebuger.d(TAG, "id3 len : " + tagsize);

            if (mPesBuffer[pi++] != 'G' || mPesBuffer[pi++] != 'E' || mPesBuffer[pi++] != 'O' || mPesBuffer[pi++] != 'B') {
                Log.e(TAG, "GEOB Frame not found");
                mPesBuffer = null;
                return false;
            }
            // The frame size is read the same syncsafe way. Counting down from it as bytes are
            // consumed leaves the length of the encapsulated object.
            tagsize = (mPesBuffer[pi] & 0x7F) << 21;
            tagsize += (mPesBuffer[pi + 1] & 0x7F) << 14;
            tagsize += (mPesBuffer[pi + 2] & 0x7F) << 7;
            tagsize += (mPesBuffer[pi + 3] & 0x7F);

            pi += 4;
            // Skips the 2 frame flag bytes; the decrement below counts the encoding byte against
            // the frame size.
            pi += 2;
            int enc = mPesBuffer[pi++] & 0xFF;
            tagsize--;
            // A GEOB frame has three zero-terminated strings, MIME type, file name and
            // description, before the object. Each loop consumes one of them, terminator included,
            // and stops at the end of the buffer.
            while (pi < mPesBuffer.length) {
                char c = (char) mPesBuffer[pi++];
                tagsize--;
                if (c == 0) break;
            }
            while (pi < mPesBuffer.length) {
                char c = (char) mPesBuffer[pi++];
                tagsize--;
                if (c == 0) break;
            }
            while (pi < mPesBuffer.length) {
                char c = (char) mPesBuffer[pi++];
                tagsize--;
                if (c == 0) break;
            }
            // The remaining size must be positive and fit in the buffer; otherwise no metadata is
            // set and mPesBuffer stays as is.
            if (tagsize <= 0 || tagsize > mPesBuffer.length - pi) {
                return false;
            }
            mCurrMetadata = new byte[tagsize];
            for (int j = 0; j < tagsize; j++) {
                mCurrMetadata[j] = mPesBuffer[pi++];
            }
            mPesPaketLen = 0;

            return true;
        }
        return false;
    }

    private void parsePmt(byte[] readBuffer, int packetStart) {
        int ind = packetStart;
        // The section length is 12 bits and counts bytes after the length field.
        int sec_len = (readBuffer[ind + 1] & 0x0F) << 8 | (readBuffer[ind + 2] & 0xFF);
        // Skips the table id, section length, program number, version, section number and last
        // section number, landing on the PCR PID.
        ind += 8;
        mPcrPid = (readBuffer[ind] & 0x1F) << 8 | (readBuffer[ind + 1] & 0xFF);

        ind += 2;
        int pil = (readBuffer[ind] & 0x0F) << 8 | (readBuffer[ind+1] & 0xFF);
        ind += 2;
        ind += pil;
        // Subtracts the 9 fixed bytes after the length field and the 4-byte CRC, plus the program
        // descriptors, leaving only the elementary stream loop.
        sec_len -= 13 + pil;

        while (sec_len > 0) {
            int sti = readBuffer[ind] & 0xFF;
            int id = (readBuffer[ind+1] & 0x1F) << 8 | (readBuffer[ind + 2] & 0xFF);

            // Each loop entry is a stream type, a 13-bit PID and a 12-bit info length, 5 bytes
            // plus that many descriptor bytes.
            int il = (readBuffer[ind + 3] & 0x0F) << 8 | (readBuffer[ind+4] & 0xFF); // stream info len
            sec_len -= 5 + il;
            ind += 5 + il;

            // Stream type 0x15 is taken as the metadata stream and 0x1B as the video stream.
            // Either one moves the state on, and later entries in the loop still overwrite the
            // PIDs.
            if (sti == 0x15) {
                mMetaDataPid = id;
                mState = State.WAITING_VIDEO;
            }
            if (sti == 0x1B) {
                mVideoPid = id;
                mState = State.WAITING_VIDEO;
            }
        }
    }

    private void parsePat(byte[] readBuffer, int packetStart) {
        int sec_len = (readBuffer[packetStart + 1] & 0x0F) << 8 | (readBuffer[packetStart + 2] & 0xFF);
        int ind = packetStart;
        // Skips the table id, section length, transport stream id, version, section number and
        // last section number, landing on the first program entry.
        ind += 8;

        // The 9 is the 5 fixed bytes after the length field plus the 4-byte CRC, and each entry is
        // 4 bytes. Example: a section length of 13 gives 1 program.
        int prog_count = (sec_len - 9) / 4;
        for (int prog = 0; prog < prog_count; prog++) {
            int prog_id = (readBuffer[ind] & 0xFF) << 8 | (readBuffer[ind + 1] & 0xFF);
            ind += 2;

            int pmtpid = (readBuffer[ind] & 0x1F) << 8 | (readBuffer[ind + 1] & 0xFF);
            ind += 2;
            // Program number 0 points to the network PID, not a PMT, so it is skipped; the first
            // nonzero program wins.
            if (prog_id != 0) {
                mPMTPid = pmtpid;
                mState = State.WAITING_PMT;
                break;
            }
        }
    }


    /**
     * Replaces the listener for later events; null turns events off, since every send checks for
     * null.
     */
    public void SetEventListener(VideoEventListener listener) {
        mListener = listener;
    }

}
