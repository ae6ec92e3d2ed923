/*
 * Keeps a single high score as record 1 of the RMS store "HighScore", encoded as a UTF label, an
 * int score and a UTF player name, and mirrors the score and name in static fields. initStore has
 * to run first, because only it opens the store with creation enabled and seeds a default record.
 * saveScore and loadScore open the store without creating it and return -1 if it is missing. Each
 * method opens and closes the store itself and reports 0 on success or -1 on any exception.
 */
package com.velrerix.magicphoto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScoreStore {

  ///////////////////////////////////////////////////////////////////////////////////
  // HighScoreStore
  ///////////////////////////////////////////////////////////////////////////////////
  // High score management
  ///////////////////////////////////////////////////////////////////////////////////
  //
  // Supports loading and saving high scores
  //
  ///////////////////////////////////////////////////////////////////////////////////

  private static RecordStore recordStore;

  public static int score = 0;
  public static String playerName = "";
  /**
   * Shared by every write: bos is reset before each record is built, so toByteArray returns only
   * that record's bytes.
   */
  private final static ByteArrayOutputStream bos = new ByteArrayOutputStream();
  private final static DataOutputStream out = new DataOutputStream(bos);

  public HighScoreStore() {}

  public byte initStore() {

    byte status = 0;

    try {

      recordStore = RecordStore.openRecordStore("HighScore",true);

      // A new store is seeded with a default record; as the first record added it gets ID 1, which
      // saveScore and loadScore address directly.
      if (recordStore.getNumRecords() == 0) {

        bos.reset();
        out.writeUTF("Rookie");
        out.writeInt((int)0);
        out.writeUTF("");
        byte[] record = bos.toByteArray();
        recordStore.addRecord(record,0,record.length);

      }
      else {

        loadScore();

      }

    } catch (Exception ex) {

      status = -1;

    } finally {

      try {
      	
      	// Closing in finally pairs the open with a close on every path; exceptions from the close
      	// are swallowed, so status reflects only the open and the write.
      	recordStore.closeRecordStore();

      } catch (Exception ex) {}
    }

    return(status);

  }

  public byte saveScore(String label,int score,String playerName) {

    byte status = 0;

    try {

      recordStore = RecordStore.openRecordStore("HighScore",false);

      bos.reset();

      out.writeUTF(label);
      out.writeInt(score);
      out.writeUTF(playerName);
      byte[] record = bos.toByteArray();
      // setRecord overwrites record 1 in place rather than adding a record, so saving replaces the
      // stored entry.
      recordStore.setRecord(1,record,0,record.length);

      // Update the locally cached high-score data
      HighScoreStore.score = score;
      HighScoreStore.playerName = playerName;

    } catch (Exception ex) {

      status = -1;

    } finally {

      try {
      	
       	recordStore.closeRecordStore();

      } catch (Exception ex) {}
    }
    return(status);

  }

  public byte loadScore() {

    byte status = 0;

    String data = null;

    DataInputStream in = null;
    ByteArrayInputStream bis = null;

    try {

      recordStore = RecordStore.openRecordStore("HighScore",false);

      byte[] record = recordStore.getRecord(1);

      bis = new ByteArrayInputStream(record);
      in = new DataInputStream(bis);

      // Fields are read in the order initStore and saveScore write them; assigning score and
      // playerName here refreshes the static cache, which is how initStore fills it for an
      // existing store.
      data = in.readUTF();

      score = in.readInt();
      playerName = in.readUTF();

      // Concat to the highscore string data
      data = data.concat("##");

      data = data.concat(new Integer(score).toString());

      data = data.concat("##");

      data = data.concat(playerName);

    } catch (Exception ex) {

    	status = -1;
    	
    } finally {

      try {
      	
       	recordStore.closeRecordStore();

      } catch (Exception ex) {}
    }
    return(status);

  }

}
