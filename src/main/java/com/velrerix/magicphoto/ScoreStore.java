package com.velrerix.magicphoto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the high score in record 1 of the "HighScore" record store as UTF intro, int score, UTF
 * nick, in that order. Each method opens and closes the store itself; score and nick mirror the
 * last record read or written.
 */
public final class ScoreStore {
    /**
     * Record store.
     */
    private static RecordStore recordStore;
    
    /**
     * Stored high score.
     */
    public static int score = 0; 
  
    /**
     * Nick stored with the high score.
     */ 
    public static String nick = ""; 
  
	/**
     * Reusable buffer.
     */
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Reusable stream.
     */
    private static final DataOutputStream output = new DataOutputStream(buffer);

    /**
     * Open the record store, creating the default record if it is empty,
     * otherwise load the stored score.
     * @return 0 on success, -1 on failure
     */
    public byte initStore() {
        // Get the record store
        int result = 0;

        try {
            recordStore = RecordStore.openRecordStore("HighScore",true);
            // If the store is empty...
            if (recordStore.getNumRecords() == 0) {
                // Add an initial record to the empty store
                buffer.reset();
                // Same field order that loadScore reads and saveScore writes; changing one means
                // changing all three.
                output.writeUTF("Rookie");
                output.writeInt(0);
                output.writeUTF("");
                byte[] record = buffer.toByteArray();
                // The first record added to a new store gets ID 1, which saveScore and loadScore
                // address directly.
                recordStore.addRecord(record, 0, record.length);
                }
            else {
                // loadScore opens and closes the same store; the open count keeps this method's
                // own opening alive until the finally below.
                loadScore();
                }
            } 
        catch (Exception e) {
            result = -1;
            } 
        finally {
            // Close the record store
            try {
                recordStore.closeRecordStore();
                } 
            catch (Exception e) {
                }
            }
        
        return (byte)result;
        }


    /**
     * Save the high score record.
     * @param intro Intro text.
     * @param score High score.
     * @param nick Nick.
     * @return 0 on success, -1 on failure
     */
    public byte saveScore(String intro, int score, String nick) {
    	
        int result = 0;
        try {
            // false: the store must already exist, so initStore has to run first or this returns
            // -1.
            recordStore = RecordStore.openRecordStore("HighScore",false);
            buffer.reset();
            // Write the intro, score and nick
            output.writeUTF(intro);
					  output.writeInt(score);
					  output.writeUTF(nick);

            byte[] record = buffer.toByteArray();
           	recordStore.setRecord(1, record, 0, record.length);  
           	// The static copies change only after setRecord succeeds.
           	ScoreStore.score = score;
            ScoreStore.nick = nick; 
            result =0;
            } 
        catch (Exception e) {
            result=-1;
            } 
        finally {

            // Close the record store
            try {
                recordStore.closeRecordStore();
                } 
            catch (Exception e) {
                }
            }
        
        return (byte)result;
        }

    /**
     * Load the stored score and nick.
	 * @return 0 on success, -1 on failure
     */
    public byte loadScore() {
        int result = 0;
        String intro;
		ByteArrayInputStream inputStream = null;
		DataInputStream inputDataStream = null;

        try {
            recordStore = RecordStore.openRecordStore("HighScore",false);
            byte[] record = recordStore.getRecord(1);
            inputStream = new ByteArrayInputStream(record);
            inputDataStream = new DataInputStream(inputStream);

					  intro = inputDataStream.readUTF();
					  score = inputDataStream.readInt();
					  nick = inputDataStream.readUTF();
            
             
            intro.concat("##")
               .concat(new Integer(score).toString())
               .concat("##")
               .concat(nick);
            } 
        catch (Exception e) {
            result = -1;
            } 
        finally {

            // Close the record store 
            try {
                recordStore.closeRecordStore();
                inputStream = null;
                inputDataStream = null;
                }
            catch (Exception e) 
            {
            }
            }
        return (byte)result;
        }
    
}
