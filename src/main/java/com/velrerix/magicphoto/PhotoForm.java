/*
 * Drives one reusable form through many screens: help, about, name and score entry, an online
 * ranking, MMS composition with a size estimate, a win prompt, a wallpaper preview and a save-name
 * prompt. Each show method clears the form's items and removable commands, appends the items it
 * needs, adds its own commands and usually makes the form current and calls
 * controller.changeState. Input comes back through the two commandAction methods and keyEvent,
 * which branch on GameController.currentState; in the switch-based handlers the second changeState
 * argument is always the state of the case. Three operations hand work to a worker: a start method
 * calls worker.begin(), and a matching handle method reads worker.takeResult(), where 4 and 5
 * select different next states. Text fields and items held in public static fields carry their
 * contents from one screen to the next.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.lcdui.Form;
import com.siemens.mp.lcdui.KeyDispatcher;
import com.siemens.mp.resource.Resource;
import com.velrerix.framework.StateThread;
import com.velrerix.framework.utils.LanguageStrings;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class PhotoForm
  extends Form
  implements CommandListener, ItemCommandListener, KeyDispatcher
{
  /**
   * Source of the display, worker, nick server, game model and canvas, and the receiver of every
   * changeState call made here.
   */
  private GameController controller;
  private Command backCommand;
  private Command noCommand;
  private Command returnCommand;
  private Command previewCommand;
  private Command resetScoreCommand;
  private Command helpCommand;
  private Command otherPictureCommand;
  private com.siemens.mp.lcdui.Command yesCommand;
  private com.siemens.mp.lcdui.Command confirmCommand;
  private com.siemens.mp.lcdui.Command doneCommand;
  private com.siemens.mp.lcdui.Command saveCommand;
  /**
   * Fetched once when the class loads and passed to each of the four Siemens commands, so they all
   * show the same center-key icon.
   */
  private static final char centerKeyIcon = Resource.getCenterKeyIcon(1);
  private Display display;
  /**
   * Shared with the controller: the start methods call begin() on it, and the handle methods call
   * takeResult() to learn the outcome.
   */
  private StateThread worker;
  private NickServer nickServer;
  /**
   * smallSpacer (10×5) and largeSpacer (30×30) are reused on several screens, while gapSpacer
   * (0×30) appears only on the win screen.
   */
  private Spacer smallSpacer;
  private Spacer largeSpacer;
  private Spacer gapSpacer;
  /**
   * The public static fields are shared by all instances and keep their contents between screens.
   * For example, showRanking() reads nicknameField and scoreItem as earlier screens left them.
   */
  public static TextField nicknameField;
  /**
   * One line per ranking place, filled by showRanking(); each ends its row through
   * LAYOUT_NEWLINE_AFTER.
   */
  private StringItem rankItem1;
  private StringItem rankItem2;
  private StringItem rankItem3;
  private StringItem rankItem4;
  /**
   * Win-screen lines; every one except bonusQuestionItem ends its row.
   */
  private StringItem solvedItem;
  private StringItem yourScoreItem;
  private StringItem rewardItem;
  private StringItem bonusQuestionItem;
  /**
   * Filled by showNewHighScore() from the game difficulty.
   */
  public static StringItem levelItem;
  /**
   * Set by showNewHighScore() from the game model, and by showHighScore(), showAlternativeNick()
   * and showScoreMmsForm() from HighScoreStore.score; showRanking() reads it back.
   */
  public static StringItem scoreItem;
  /**
   * Loaded from /res/aboutus.png in the constructor and used only by showAbout().
   */
  public static Image aboutLogo;
  /**
   * Last picture loaded by showMmsMessageForm(); showEnlargedPreview() shows it again in a new
   * item without commands.
   */
  public static Image previewImage;
  private static ImageItem previewItem;
  /**
   * Message text of up to 150 characters; its size estimate is added to mmsSize by the score and
   * photo MMS forms.
   */
  public static TextField messageField;
  public static TextField subjectField;
  /**
   * In states 388, 285 and 292 commandAction rejects it when empty, then runs it through
   * isNumeric().
   */
  public static TextField phoneNumberField;
  private static ImageItem aboutItem;
  /**
   * Cleared and shown by showSaveNameInput(); a valid entry becomes the session name in state 229.
   */
  private TextField saveNameField;
  /**
   * Set by showScreenshotMmsForm() from the entry selected on PhotoScreen.
   */
  public String selectedFileName = null;
  private StringItem sizeLabel;
  /**
   * Set only when confirmCommand fires on an item in state 386, and read by showScreenshotMmsForm(). Until then it is
   * null, and showScreenshotMmsForm() passes it on as is.
   */
  private String pendingMessage = null;
  
  /**
   * Folder part of the screenshot record, parsed in showScreenshotMmsForm().
   */
  public String selectedFolder = null;
  /**
   * Used only by showEnlargedPreview(), below the enlarged preview.
   */
  private Spacer verticalGap = new Spacer(0, 30);
  /**
   * Monospace small font for the version text drawn in showAbout().
   */
  private Font font;
  /**
   * Recomputed by showScreenshotMmsForm(), showScoreMmsForm() and showPhotoMmsForm(). commandAction compares it with 40960 bytes.
   */
  public long mmsSize;
  
  /**
   * Builds every item and command once, and the show methods only reuse them. The whole body runs
   * in one try block, so if a step throws, the later steps are skipped. The logo load comes after
   * all items and commands, so a failure there leaves only font and the command listener unset.
   */
  public PhotoForm(GameController controller)
  {
    super(null);
    try
    {
    this.controller = controller;
    this.display = controller.getDisplay();
    this.smallSpacer = new Spacer(10, 5);
    // Session name input for showSaveNameInput(): at most 25 characters, constraint 0 (ANY).
    this.saveNameField = new TextField("", "", 25, TextField.ANY);
    this.nickServer = controller.getNickServer();
      this.worker = controller.getWorker();
      this.smallSpacer = new Spacer(10, 5);
      
      this.largeSpacer = new Spacer(30, 30);
      this.gapSpacer = new Spacer(0, 30);
      
      // Static items are replaced on each construction, so every instance shares the items made by
      // the most recent constructor run.
      scoreItem = new StringItem(LanguageStrings.getString(48), " ");
      levelItem = new StringItem(LanguageStrings.getString(63), " ");
      // Shared name field of at most 12 characters, read again by showRanking().
      nicknameField = new TextField("", "", 12, TextField.ANY);
      messageField = new TextField(LanguageStrings.getString(93), "", 150, TextField.ANY);
      sizeLabel = new StringItem(LanguageStrings.getString(80) + " :", " ");
      phoneNumberField = new TextField(LanguageStrings.getString(95), "", 25, TextField.PHONENUMBER);
      subjectField = new TextField(LanguageStrings.getString(94), "", 25, TextField.ANY);
      this.rankItem1 = new StringItem("", "");
      this.rankItem2 = new StringItem("", "");
      this.rankItem3 = new StringItem("", "");
      this.rankItem4 = new StringItem("", "");
      this.solvedItem = new StringItem("", "");
      this.yourScoreItem = new StringItem("", "");
      this.rewardItem = new StringItem("", "");
      this.bonusQuestionItem = new StringItem("", "");
      // Label is empty; like every command here, the handlers recognise it by identity, never by
      // its text.
      this.backCommand = new Command("", Command.BACK, 2);
      // Siemens commands that carry the center-key icon; yes and confirm have priority 1, done has
      // priority 2.
      this.yesCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(59), Command.OK, 1, centerKeyIcon);
      this.doneCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(9), Command.OK, 2, centerKeyIcon);
      this.noCommand = new Command(LanguageStrings.getString(60), Command.EXIT, 1);
      this.confirmCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(32), Command.OK, 1, centerKeyIcon);
      this.returnCommand = new Command(LanguageStrings.getString(40), Command.BACK, 1);
      this.saveCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(20), Command.SCREEN, 1, centerKeyIcon);
      // Preview, reset, help and other-picture are plain SCREEN commands ordered by their
      // priorities 2 to 4.
      this.previewCommand = new Command(LanguageStrings.getString(18), Command.SCREEN, 3);
      this.resetScoreCommand = new Command(LanguageStrings.getString(148), Command.SCREEN, 2);
      this.helpCommand = new Command(LanguageStrings.getString(2), Command.SCREEN, 4);
      this.otherPictureCommand=new Command(LanguageStrings.getString(45), Command.SCREEN, 2);
      
      // This is the only place Back is added, and removeAllCommands never takes it off. Adding it
      // again, as showHelp() does, still leaves a single instance.
      this.addCommand(this.backCommand);
  
    aboutLogo = javax.microedition.lcdui.Image.createImage("/res/aboutus.png");
  // Face 32 is FACE_MONOSPACE, style 0 is plain and size 8 is SIZE_SMALL.
  this.font = javax.microedition.lcdui.Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.setCommandListener(this);
    }
    catch (Exception e) {
    }
  }
  

  /**
   * Shows the game rules as one text block and enters state 210, where Done, Back and the key
   * codes -62 and -61 all return to 207. Runtime exceptions are swallowed, so a failure before
   * setCurrent leaves the previous screen shown.
   */
  public void showHelp()
  {
    try {
      deleteAll();
      StringItem helpItem = new StringItem(null, "");
      setTitle(LanguageStrings.getString(2));
      
      com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.aboutImage);
      
      String goalText = LanguageStrings.getString(71);
      String keysText = LanguageStrings.getString(72);
      String scoringText = LanguageStrings.getString(140);
      String easyTitle = LanguageStrings.getString(141);
      
      String mediumTitle = LanguageStrings.getString(145);
      String hardTitle = LanguageStrings.getString(146);
      String normalLabel = LanguageStrings.getString(143);
      String expertLabel = LanguageStrings.getString(144);
      
      // Each difficulty title is followed by its normal and expert points, 100/200, 200/400 and
      // 300/600, so every expert value is twice the normal one.
      helpItem.setText(goalText + "\n" + keysText + "\n" + scoringText + "\n" + easyTitle + "\n" + normalLabel + " " + 100 + "\n" + expertLabel + " " + 200 + "\n" + mediumTitle + "\n" + normalLabel + " " + 200 + "\n" + expertLabel + " " + 400 + "\n" + hardTitle + "\n" + normalLabel + " " + 300 + "\n" + expertLabel + " " + 600);
      
      append(helpItem);
      
      // Commands from the previous screen are removed here, so only Done and Back remain.
      removeAllCommands();
      addCommand(this.doneCommand);
      addCommand(this.backCommand);
      setKeyDispatcher(this);
      this.controller.getDisplay().setCurrent(this);
      this.controller.changeState((short) 210, (short) 209);
    }
    catch (RuntimeException e) {}
  }
  

  /**
   * Shows the logo with the version string drawn over it and enters state 212, which Done, Back or
   * either handled key leaves for 207.
   */
  public void showAbout()
  {
    deleteAll();
    removeAllCommands();
    setTitle(LanguageStrings.getString(5));
    
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.aboutImage);
    
    // Image.createImage(width, height) returns a mutable image that has a Graphics. The text is
    // drawn on this copy because an image loaded from a resource is immutable and cannot be drawn
    // on.
    Image logoImage = Image.createImage(aboutLogo.getWidth(), aboutLogo.getHeight());
    addCommand(this.doneCommand);
    Graphics g = logoImage.getGraphics();
    g.drawImage(aboutLogo, 0, 0, Graphics.TOP | Graphics.LEFT);
    
    g.setColor(0, 0, 255);
    g.setFont(this.font);
    // Anchor 0 means TOP|LEFT in MIDP, so the text starts 24 pixels left of the centre and 12
    // pixels above the bottom; for a 120×80 logo that is x = 36, y = 68.
    g.drawString("Ver. "+MagicPhoto.version, aboutLogo.getWidth() / 2 - 24, aboutLogo.getHeight() - 12, 0);
    aboutItem = new ImageItem(null, logoImage, 0, "About");
    appendStaticItem(aboutItem);
    setKeyDispatcher(this);
    this.display.setCurrent(this);
    this.controller.changeState((short) 212, (short) 211);
  }
  

  /**
   * Shows the finished game's level and score with the name field focused, and offers only
   * saveCommand. commandAction answers that command in state 317 by checking nicknameField and in
   * state 229 by checking saveNameField. No state change is made here.
   */
  public void showNewHighScore()
  {
    byte difficulty = this.controller.getGameModel().getDifficulty();
    deleteAll();
    removeAllCommands();
    this.display.setCurrent(this);
    
    addCommand(this.saveCommand);
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.highscoreImage);
    setTitle(LanguageStrings.getString(4));
    append(this.smallSpacer);
    
    levelItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    
    // Difficulty values other than 0, 1 and 2 leave levelItem with its text from its last use,
    // since the item is static.
    switch (difficulty) { case 0: 
      levelItem.setText(LanguageStrings.getString(14));
      break;
    case 1: 
      levelItem.setText(LanguageStrings.getString(15));
      break;
    case 2: 
      levelItem.setText(LanguageStrings.getString(16));
    }
    
    levelItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    append(levelItem);
    
    scoreItem.setLabel(LanguageStrings.getString(48));
    scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    
    // The score comes from the running game model, whereas showHighScore() reads the stored
    // HighScoreStore.score.
    scoreItem.setText(String.valueOf(this.controller.getGameModel().getScore()));
    
    append(scoreItem);
    append(this.largeSpacer);
    nicknameField.setLabel(LanguageStrings.getString(47));
    
    append(nicknameField);
    this.display.setCurrentItem(nicknameField);
  }
  

  /**
   * Name-and-score screen with Confirm, reset and help. In state 256 commandAction checks the name
   * on Confirm, sending bad input to 400 and a good name to 257, and it sends reset to 453, help
   * to 455 and Back to 207.
   */
  public void showHighScore()
  {
    deleteAll();
    removeAllCommands();
    this.display.setCurrent(this);
    
    addCommand(this.confirmCommand);
    addCommand(this.resetScoreCommand);
    
    addCommand(this.helpCommand);
    
    setCommandListener(this);
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.highscoreImage);
    setTitle(LanguageStrings.getString(4));
    
    nicknameField.setLabel(LanguageStrings.getString(47));
    
    scoreItem.setLabel(LanguageStrings.getString(48));
    scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    
    scoreItem.setText(String.valueOf(HighScoreStore.score));
    
    append(scoreItem);
    append(this.largeSpacer);
    append(nicknameField);
    
    this.display.setCurrentItem(nicknameField);
  }
  
  /**
   * Uses the same items as showHighScore(), but puts the name above the score and offers only
   * Confirm, whose name check runs in states 270 and 256.
   */
  public void showAlternativeNick()
  {
    deleteAll();
    removeAllCommands();
    this.display.setCurrent(this);
    
    addCommand(this.confirmCommand);
    setCommandListener(this);
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.highscoreImage);
    setTitle(LanguageStrings.getString(4));
    append(this.smallSpacer);
    nicknameField.setLabel(LanguageStrings.getString(47));
    // Prefilled from NickServer.alternativeNick, whereas showHighScore() leaves the field's contents as
    // they were.
    nicknameField.setString(NickServer.alternativeNick);
    append(nicknameField);
    
    scoreItem.setLabel(LanguageStrings.getString(48));
    scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    
    scoreItem.setText(String.valueOf(HighScoreStore.score));
    
    append(scoreItem);
  }
  

  /**
   * Shows two message lines and an emptied name field with Done. Unlike the other name screens it
   * does not call display.setCurrentItem, so focus is not moved to the field. In state 272, Done
   * and key -62 both run the name check.
   */
  public void showTooManyNicks()
  {
    deleteAll();
    removeAllCommands();
    this.display.setCurrent(this);
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.highscoreImage);
    setTitle(LanguageStrings.getString(4));
    append(this.smallSpacer);
    append(LanguageStrings.getString(50));
    append(LanguageStrings.getString(51));
    nicknameField.setString("");
    append(nicknameField);
    addCommand(this.doneCommand);
    setKeyDispatcher(this);
  }
  
  /**
   * parseResponse must return at least nine entries, or the array reads throw
   * ArrayIndexOutOfBoundsException. Entries 0 to 3 are the top four names, 4 to 7 their values in
   * the same order, and 8 begins the player's own line. With ranking[0] = "Ann" and ranking[4] =
   * "900", the first line reads "1. Ann :900".
   */
  public void showRanking()
  {
    String[] ranking = new String[9];
    ranking = this.controller.getNickServer().parseResponse(NickServer.response);
    
    deleteAll();
    removeAllCommands();
    this.display.setCurrent(this);
    
    setTitle(LanguageStrings.getString(4));
    append(LanguageStrings.getString(55));
    this.rankItem1.setText("1. " + ranking[0] + " :" + ranking[4]);
    this.rankItem1.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    append(this.rankItem1);
    this.rankItem2.setText("2. " + ranking[1] + " :" + ranking[5]);
    this.rankItem2.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    append(this.rankItem2);
    this.rankItem3.setText("3. " + ranking[2] + " :" + ranking[6]);
    this.rankItem3.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    append(this.rankItem3);
    this.rankItem4.setText("4. " + ranking[3] + " :" + ranking[7]);
    this.rankItem4.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    append(this.rankItem4);
    append(LanguageStrings.getString(56));
    append(this.largeSpacer);
    // Shows whatever nicknameField and scoreItem hold from earlier screens; this method does not
    // refresh them.
    append(new StringItem(ranking[8] + " " + nicknameField.getString() + " :" + scoreItem.getText(), ""));
    addCommand(this.doneCommand);
    setKeyDispatcher(this);
  }
  

  /**
   * Single text screen with only Done; unlike showHelp() it calls changeState nowhere.
   */
  public void showHighScoreHelp()
  {
    deleteAll();
    removeAllCommands();
    this.display.setCurrent(this);
    addCommand(this.doneCommand);
    setTitle(LanguageStrings.getString(2));
    append(this.smallSpacer);
    append(LanguageStrings.getString(117));
    setKeyDispatcher(this);
  }
  
  /**
   * Shows the message field and, when a path is given, a preview image for the three send flows
   * told apart by currentState: 282, 289 and 385. Commands on the items reach
   * commandAction(Command, Item), which moves Confirm from 386, 290 or 283 to 387, 291 or 284. If
   * an image load throws, the field stays appended, but no commands are added and the form is not
   * made current.
   */
  public void showMmsMessageForm(String imagePath)
  {
    deleteAll();
    removeAllCommands();
    // For a state other than these three, no headline icon is set.
    switch (GameController.currentState) {
    case 282: 
      com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.highscoreImage);
      break;
    case 289: 
      com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.sendPhotoImage);
      break;
    case 385: 
      com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.shareImage);
      break;
    default: 
      break;
    }
    try
    {
      setTitle(LanguageStrings.getString(77));
      append(messageField);
      if (imagePath != null)
      {
        // Each state loads the preview differently. 385 copies a 130×130 thumbnail from screenshotFiles,
        // and 289 scales a file to 130×130. 282 loads /res/ paths as resources and other paths
        // from files. In any other state previewImage, being static, keeps its earlier value.
        if (GameController.currentState == 385)
        {
          previewImage = Image.createImage(this.controller.screenshotFiles.loadThumbnail(imagePath, 1));
        }
        else if (GameController.currentState == 289)
        {
        previewImage = com.siemens.mp.lcdui.Image.createImageFromFile(imagePath, 130, 130);
        }
        else if (GameController.currentState==282){
          if (imagePath.startsWith("/res/"))
            previewImage = Image.createImage(imagePath);
          else
            previewImage = com.siemens.mp.lcdui.Image.createImageFromFile(imagePath, 130, 130);
        }
        previewItem = new ImageItem(LanguageStrings.getString(92), previewImage, 0, " ");
        previewItem.setLabel(LanguageStrings.getString(92));
        
        append(previewItem);
        previewItem.addCommand(this.previewCommand);
        previewItem.addCommand(this.confirmCommand);
        // Only the state 282 preview offers otherPictureCommand. Its handler clears currentPath and
        // opens GameConstants.picturesPath, as MenuScreen does.
        if (GameController.currentState==282)
          previewItem.addCommand(this.otherPictureCommand);
        previewItem.setItemCommandListener(this);
      }
      // Confirm is attached to the field itself, so the flow can go on when imagePath is null and
      // no preview item exists.
      messageField.addCommand(this.confirmCommand);
      messageField.setItemCommandListener(this);
      
      setKeyDispatcher(this);
      this.display.setCurrentItem(messageField);
      this.display.setCurrent(this);
    }
    catch (Exception e) {}
  }
  
  /**
   * Reads the size of the selected screenshot from its stored record and adds the estimate for the
   * text held in pendingMessage. It then shows the subject and phone fields with that total. In
   * state 388 commandAction compares the total with 40960 before sending.
   */
  public void showScreenshotMmsForm()
  {
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.shareImage);
    
    deleteAll();
    removeAllCommands();
    try {
      int pathStart = 0;int sizeStart = 0;int sizeEnd = 0;
      // If PhotoScreen.selected is outside photos this throws, and the catch leaves the form
      // empty.
      this.selectedFileName = ((String)PhotoScreen.photos.elementAt(PhotoScreen.selected));
      String fingerprint = this.controller.screenshotFiles.getFileInfo(this.selectedFileName);
      // The record holds '#'-separated fields: the folder path and the size follow the first two markers
      pathStart = fingerprint.indexOf("#") + 2;
      // Worked example: for "#1Cat#21500#", pathStart = 2, sizeStart = 7 and sizeEnd = 11, so the folder is "Cat" and the
      // size is parsed from "1500". A missing '#' gives an index of -1 or a bad number, and the
      // exception is caught after deleteAll, leaving an empty form.
      sizeStart = fingerprint.indexOf("#", pathStart) + 2;
      sizeEnd = fingerprint.indexOf("#", sizeStart);
      this.selectedFolder = fingerprint.substring(pathStart, sizeStart - 2);
      this.mmsSize = Integer.parseInt(fingerprint.substring(sizeStart, sizeEnd));
      int textSize = MmsSender.measureMessagePart(this.pendingMessage);
      this.mmsSize += textSize;
      this.sizeLabel.setText(String.valueOf(this.mmsSize) + " bytes");
      
      addCommand(this.confirmCommand);
      setTitle(LanguageStrings.getString(77));
      append(subjectField);
      
      append(phoneNumberField);
      append(this.sizeLabel);
      this.controller.display.setCurrentItem(phoneNumberField);
      this.controller.display.setCurrent(this);
    } catch (Exception e) {}
  }
  

  /**
   * Shows subject, phone and the size estimate of the image plus the message text. For an
   * 18000-byte file and a text estimate of 120, sizeLabel shows "18120 bytes". If readFileSize
   * fails it returns 0, and the label shows only the text estimate.
   */
  public void showScoreMmsForm()
  {
    deleteAll();
    removeAllCommands();
    // The estimate uses whatever messageField still holds; this screen does not append that field.
    int textSize = MmsSender.measureMessagePart(messageField.getString());
    
    // No try block surrounds this method, so a null path makes startsWith throw to the caller.
    String imagePath = this.controller.getGameModel().getImagePath();
    
    if (imagePath.startsWith("/res/")) {
      // Paths under /res/ are loaded as application resources, not files (see showMmsMessageForm()), so a fixed
      // size is used here instead of readFileSize.
      this.mmsSize = 6213L;
    }
    else
    {
      this.mmsSize = readFileSize(imagePath);
    }
    // The estimate for the text in messageField is added to the image size.
    this.mmsSize += textSize;
    this.sizeLabel.setText(String.valueOf(this.mmsSize) + " bytes");
    
    scoreItem.setLabel(LanguageStrings.getString(48));
    scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    
    scoreItem.setText(new Integer(HighScoreStore.score).toString());
    
    setTitle(LanguageStrings.getString(77));
    append(subjectField);
    
    append(phoneNumberField);
    append(this.sizeLabel);
    this.display.setCurrent(this);
    addCommand(this.confirmCommand);
    this.display.setCurrentItem(phoneNumberField);
  }
  

  /**
   * Same layout and sum as showScoreMmsForm(), but every path goes through readFileSize with no
   * /res/ case. commandAction checks the total against 40960 in states 388, 285 and 292.
   */
  public void showPhotoMmsForm()
  {
    deleteAll();
    removeAllCommands();
    
    int textSize = MmsSender.measureMessagePart(messageField.getString());
    
    String imagePath = this.controller.getGameModel().getImagePath();
    
    this.mmsSize = readFileSize(imagePath);
    
    this.mmsSize += textSize;
    this.sizeLabel.setText(String.valueOf(this.mmsSize) + " bytes");
    setTitle(LanguageStrings.getString(77));
    append(subjectField);
    append(phoneNumberField);
    append(this.sizeLabel);
    this.display.setCurrent(this);
    addCommand(this.confirmCommand);
    this.display.setCurrentItem(phoneNumberField);
  }
  

  public long readFileSize(String path)
  {
    
    long size = 0L;
    try
    {
      FileConnection file = (FileConnection)Connector.open("file:///" + path);
      
      size = file.fileSize();
      file.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    return size;
  }
  
  /**
   * Shows the current preview image again with the message text under it and only Done. It calls
   * neither setCurrent nor changeState. messageField loses its Confirm here, and
   * showMmsMessageForm() adds it back.
   */
  public void showEnlargedPreview()
  {
    deleteAll();
    removeAllCommands();
    messageField.removeCommand(this.confirmCommand);
    // Requires previewItem from an earlier showMmsMessageForm() call with a non-null path; otherwise these calls
    // throw NullPointerException. The commands are taken off the old item, which is then replaced
    // by one without commands.
    previewItem.removeCommand(this.confirmCommand);
    previewItem.removeCommand(this.previewCommand);
    setTitle(LanguageStrings.getString(18));
    previewItem = new ImageItem("", previewImage, 0, "");
    
    append(previewItem);
    append(this.verticalGap);
    // The text is appended as a plain string, and only when it is non-empty.
    if (!messageField.getString().equals("")) {
      append(messageField.getString());
    }
    addCommand(this.doneCommand);
    setKeyDispatcher(this);
  }
  
  /**
   * Shows the solved message, the score and a yes/no question, then enters state 34, where Yes
   * goes to 35 and No or Back goes to 249.
   */
  public void showWinScreen()
  {
    deleteAll();
    removeAllCommands();
    
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.appIconImage);
    
    int score = this.controller.gameModel.getScore();
    setTitle(LanguageStrings.getString(28));
    this.solvedItem.setText(LanguageStrings.getString(27));
    this.solvedItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    // The score is appended with no separator, so any spacing must come from string 33; with a
    // score of 1200 the text ends in "1200".
    this.yourScoreItem.setText(LanguageStrings.getString(33) + score);
    this.yourScoreItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    this.rewardItem.setText(LanguageStrings.getString(129));
    this.rewardItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    this.bonusQuestionItem.setText(LanguageStrings.getString(130));
    append(this.solvedItem);
    append(this.yourScoreItem);
    append(this.smallSpacer);
    append(this.rewardItem);
    append(this.gapSpacer);
    append(this.bonusQuestionItem);
    addCommand(this.yesCommand);
    addCommand(this.noCommand);
    this.display.setCurrent(this);
    this.controller.changeState((short) 34, (short) 33);
  }
  
  /**
   * Loads the picture named by the current path from /res/ and enters 166, where Done, Back or
   * either handled key returns to 429. If loading throws, the form stays empty, with no commands
   * and no state change.
   */
  public void showWallpaperPreview()
  {
    deleteAll();
    removeAllCommands();
    setTitle(LanguageStrings.getString(18));
    String imageName = this.controller.getGameModel().getCurrentPath();
    
    try 
    {
    append(Image.createImage("/res/" + imageName));
      addCommand(this.doneCommand);
      this.display.setCurrent(this);
      setKeyDispatcher(this);
      this.controller.changeState((short) 166, (short) 165);
    }
    catch (Exception e) {}
  }
  
  public void startSendingMms()
  {
    // The main canvas is shown before begin() is called. If begin() returns false, this
    // method changes nothing more.
    this.display.setCurrent(this.controller.getCanvas());
    // The three changeState calls are tried in order and stop at the first that returns true, so
    // at most one of 287, 294 or 390 is entered. handleMmsResult() expects those same three as the
    // states it leaves.
    if ((this.worker.begin()) && 
      (!this.controller.changeState((short) 287, (short) 286)) && 
      (!this.controller.changeState((short) 294, (short) 293))) {
      this.controller.changeState((short) 390, (short) 389);
    }
  }
  
  /**
   * A negative result changes nothing. Result 4 clears subject, message and phone and moves 287,
   * 294 or 390 to 207, 249 or 339. Result 5 keeps the fields and moves to 310, 312 or 314, trying
   * the same order. Any other value is ignored.
   */
  public void handleMmsResult()
  {
    byte result = this.worker.takeResult();
    if (result > -1) {
      if (result == 4)
      {
        subjectField.setString("");
        messageField.setString("");
        phoneNumberField.setString("");
        if ((!this.controller.changeState((short) 207, (short) 287)) && 
          (!this.controller.changeState((short) 249, (short) 294))) {
          this.controller.changeState((short) 339, (short) 390);
        }
      }
      else if ((result == 5) && 
        (!this.controller.changeState((short) 310, (short) 287)) && 
        (!this.controller.changeState((short) 312, (short) 294)) && 
        (this.controller.changeState((short) 314, (short) 390))) {}
    }
  }
  
  /**
   * Enters 319 from 318 only when the worker starts; 318 is the state commandAction picks in state
   * 317 for a non-blank name.
   */
  public void startSavingScore()
  {
    if (this.worker.begin()) {
      this.controller.changeState((short) 319, (short) 318);
    }
  }
  
  /**
   * Result 4 moves 319 on to 277 and result 5 to 465; a negative or other value changes nothing.
   */
  public void handleSaveScoreResult()
  {
    byte result = this.worker.takeResult();
    if (result > -1) {
      if (result == 4)
      {
        this.controller.changeState((short) 277, (short) 319);
      }
      else if (result == 5) {
        this.controller.changeState((short) 465, (short) 319);
      }
    }
  }
  
  /**
   * Enters 452 from 467 only once the worker has started.
   */
  public void startDeletingScore()
  {
    if (this.worker.begin()) {
      this.controller.changeState((short) 452, (short) 467);
    }
  }
  
  /**
   * Result 4 goes to 253 and result 5 to 465, the same state handleSaveScoreResult() uses for
   * result 5.
   */
  public void handleDeleteScoreResult()
  {
    byte result = this.worker.takeResult();
    if (result > -1) {
      if (result == 4)
      {
        this.controller.changeState((short) 253, (short) 452);
      }
      else if (result == 5) {
        this.controller.changeState((short) 465, (short) 452);
      }
    }
  }
  
  /**
   * backCommand is not in this list. It is added once in the constructor and stays on every
   * screen, so each Back handler below can fire. Item commands on messageField and previewItem
   * are not removed here.
   */
  private void removeAllCommands()
  {
    removeCommand(this.confirmCommand);
    removeCommand(this.doneCommand);
    removeCommand(this.returnCommand);
    removeCommand(this.previewCommand);
    removeCommand(this.saveCommand);
    removeCommand(this.yesCommand);
    removeCommand(this.noCommand);
    removeCommand(this.confirmCommand);
    removeCommand(this.resetScoreCommand);
    removeCommand(this.helpCommand);
    removeCommand(this.otherPictureCommand);
  }
  
  /**
   * Handles form-level commands by current state. A command with no branch in that state, or a
   * state with no case, does nothing, and any exception is swallowed. The Back and Done branches
   * are mirrored in keyEvent, so the two must be kept in step.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    try
    {
      switch (GameController.currentState)
      {
      // The two checks are separate ifs, but a command can match only one of them.
      case 34: 
        if ((command == this.noCommand) || (command == this.backCommand)) {
          this.controller.changeState((short) 249, (short) 34);
        }
        if (command == this.yesCommand) {
          this.controller.changeState((short) 35, (short) 34);
        }
        
        break;
      case 210: 
        if (command == this.doneCommand) {
          this.controller.changeState((short) 207, (short) 210);
        } else if (command == this.backCommand) {
          this.controller.changeState((short) 207, (short) 210);
        }
        
        break;
      case 266: 
        if ((command == this.doneCommand) || (command == this.backCommand)) {
          this.controller.changeState((short) 207, (short) 266);
        }
        
        break;
      case 272: 
        if (command == this.doneCommand)
        {
          // A name that is blank after trimming or contains a line break is rejected, and
          // returnState is set before the move to 469. keyEvent repeats this check for state 272,
          // so keep both in step.
          if ((nicknameField.getString().trim().equals("")) || (nicknameField.getString().indexOf("\n") != -1))
          {
            GameController.returnState = 271;
            this.controller.changeState((short) 469, (short) 272);
          }
          else {
            this.controller.changeState((short) 259, (short) 272);
          }
        } else if (command == this.backCommand) {
          // With fromHighScoreMenu set, Back restores HighScoreStore.playerName into the field and goes to
          // 257 instead of 207.
          if (GameController.fromHighScoreMenu) {
            nicknameField.setString(HighScoreStore.playerName);
            this.controller.changeState((short) 257, (short) 272);
          }
          else {
            this.controller.changeState((short) 207, (short) 272);
          }
        }
        
        break;
      // Runs the same name check as case 272, but it reacts to confirmCommand and sets returnState
      // to 269.
      case 270: 
        if (command == this.confirmCommand)
        {
          if ((nicknameField.getString().trim().equals("")) || (nicknameField.getString().indexOf("\n") != -1))
          {
            GameController.returnState = 269;
            this.controller.changeState((short) 469, (short) 270);
          }
          else {
            this.controller.changeState((short) 259, (short) 270);
          }
        } else if (command == this.backCommand) {
          if (GameController.fromHighScoreMenu) {
            nicknameField.setString(HighScoreStore.playerName);
            this.controller.changeState((short) 257, (short) 270);
          }
          else {
            this.controller.changeState((short) 207, (short) 270);
          }
        }
        
        break;
      // Back clears all three MMS fields before returning to 257, and keyEvent does the same for
      // key -61.
      case 283: 
        if (command == this.backCommand)
        {
          phoneNumberField.setString("");
          subjectField.setString("");
          messageField.setString("");
          this.controller.changeState((short) 257, (short) 283);
        }
        break;
      // Like case 283, but it returns to 410.
      case 290: 
        if (command == this.backCommand)
        {
          phoneNumberField.setString("");
          messageField.setString("");
          subjectField.setString("");
          this.controller.changeState((short) 410, (short) 290);
        }
        break;
      case 256: 
        if (command == this.confirmCommand)
        {
          // Unlike states 272 and 270, this state does not set returnState before rejecting the
          // input.
          if ((nicknameField.getString().trim().equals("")) || (nicknameField.getString().indexOf("\n") != -1)) {
            this.controller.changeState((short) 400, (short) 256);
          }
          else {
            this.controller.changeState((short) 257, (short) 256);
          }
        }
        else if (command == this.resetScoreCommand) {
          this.controller.changeState((short) 453, (short) 256);
        } else if (command == this.backCommand) {
          this.controller.changeState((short) 207, (short) 256);
        } else if (command == this.helpCommand) {
          this.controller.changeState((short) 455, (short) 256);
        }
        break;
    // Only blank names are rejected here; a name with a line break passes, unlike in states 270,
    // 272 and 256. For example "  " trims to "" and goes to 330, while "Bob" goes to 318.
    case 317: 
        if (command == this.saveCommand)
        {
          if (nicknameField.getString().trim().equals("")) {
            this.controller.changeState((short) 330, (short) 317);
          } else {
            this.controller.changeState((short) 318, (short) 317);
          }
        }
        else if (command == this.backCommand) {
          this.controller.changeState((short) 207, (short) 317);
        }
        break;
      // Back clears only messageField and leaves the subject and phone fields as they are.
      case 386: 
        if (command == this.backCommand)
        {
          messageField.setString("");
          this.controller.changeState((short) 339, (short) 386);
        }
        break;
      // Checks run in order: an empty number goes to 321, a non-numeric one to 377, an estimate
      // over 40960 to 163, and anything else to 392. "+12345" with mmsSize 41000 goes to 163,
      // while exactly 40960 passes because the test is strict. Back clears subject and phone but
      // not the message.
      case 388: 
        if (command == this.backCommand)
        {
          subjectField.setString("");
          phoneNumberField.setString("");
          this.controller.changeState((short) 385, (short) 388);
        }
        else if (command == this.confirmCommand)
        {
          if (phoneNumberField.getString().equals("")) {
            this.controller.changeState((short) 321, (short) 388);
          }
          else if (!isNumeric(phoneNumberField.getString())) {
            this.controller.changeState((short) 377, (short) 388);
          }
          else if (mmsSize > 40960L) {
            this.controller.changeState((short) 163, (short) 388);
          } else {
            this.controller.changeState((short) 392, (short) 388);
          }
          
        }
        break;
      // Same check order as case 388, with targets 296, 326, 463 and 300; Back here clears no
      // fields.
      case 285: 
        if (command == this.backCommand)
        {
          this.controller.changeState((short) 282, (short) 285);
        }
        else if (command == this.confirmCommand)
        {
          if (phoneNumberField.getString().equals("")) {
            this.controller.changeState((short) 296, (short) 285);
          }
          else if (!isNumeric(phoneNumberField.getString())) {
            this.controller.changeState((short) 326, (short) 285);
          }
          else if (mmsSize > 40960L) {
            this.controller.changeState((short) 463, (short) 285);
          } else {
            this.controller.changeState((short) 300, (short) 285);
          }
        }
        break;
      // Same checks with targets 298, 328, 450 and 302; Back returns to 289 without clearing
      // anything.
      case 292: 
        if (command == this.backCommand)
        {
          this.controller.changeState((short) 289, (short) 292);
        }
        else if (command == this.confirmCommand)
        {
          if (phoneNumberField.getString().equals("")) {
            this.controller.changeState((short) 298, (short) 292);
          }
          else if (!isNumeric(phoneNumberField.getString())) {
            this.controller.changeState((short) 328, (short) 292);
          }
          else if (mmsSize > 40960L) {
            this.controller.changeState((short) 450, (short) 292);
          } else {
            this.controller.changeState((short) 302, (short) 292);
          }
        }
        
        break;
      // Cases 399 through 212 only leave a screen: Done or Back goes to a fixed state, and
      // keyEvent mirrors each of them.
      case 399: 
        if ((command == this.backCommand) || (command == this.doneCommand)) {
          this.controller.changeState((short) 289, (short) 399);
        }
        break;
      case 456: 
        if ((command == this.doneCommand) || (command == this.backCommand)) {
          this.controller.changeState((short) 255, (short) 456);
        }
        break;
      case 458: 
        if ((command == this.backCommand) || (command == this.doneCommand)) {
          this.controller.changeState((short) 282, (short) 458);
        }
        break;
      case 161: 
        if ((command == this.backCommand) || (command == this.doneCommand)) {
          this.controller.changeState((short) 385, (short) 161);
        }
        break;
      case 166: 
        if ((command == this.backCommand) || (command == this.doneCommand)) {
          this.controller.changeState((short) 429, (short) 166);
        }
        
        break;
      case 212: 
        if ((command == this.doneCommand) || (command == this.backCommand)) {
          this.controller.changeState((short) 207, (short) 212);
        }
        break;
      // Back and No both return to 224.
      case 229: 
        if ((command == this.backCommand) || (command == this.noCommand)) {
          this.controller.changeState((short) 224, (short) 229);
        }
        else if (command == this.saveCommand)
        {
          // saveNameField is filled in showSaveNameInput(). A valid value becomes the session name before the state
          // changes.
          if ((saveNameField.getString().trim().length() == 0) || (saveNameField.getString().indexOf("\n") != -1)) {
            this.controller.changeState((short) 402, (short) 229);
          } else {
            this.controller.getGameModel().setSessionName(saveNameField.getString());
            this.controller.changeState((short) 242, (short) 229);
          }
        }
        
        break;
      }
      return;
    }
    catch (Exception e) {}
  }
  

  public void commandAction(Command command, Item item)
  {
    // Preview is not checked against currentState. The three changeState calls are tried in order,
    // and the first that returns true ends the chain: 394 from 386, 398 from 290, otherwise 457
    // from 283.
    if (command == this.previewCommand)
    {
      if ((!this.controller.changeState((short) 394, (short) 386)) && 
        (!this.controller.changeState((short) 398, (short) 290))) {
        this.controller.changeState((short) 457, (short) 283);
      }
    }
    else if (command == this.confirmCommand)
    {
      // Confirm on an item moves 386 to 387, 290 to 291 and 283 to 284; in other states it is
      // ignored.
      switch (GameController.currentState)
      {
      case 386: 
        // Stored for showScreenshotMmsForm(), which adds its estimated size to the size read from the record.
        this.pendingMessage = messageField.getString();
        
        this.controller.changeState((short) 387, (short) 386);
        break;
      case 290: 
        this.controller.changeState((short) 291, (short) 290);
        break;
      case 283: 
        this.controller.changeState((short) 284, (short) 283);
      }
    }
    else if(command == this.otherPictureCommand){
      this.controller.getGameModel().currentPath=null;
      this.controller.getGameModel().appendPath(GameConstants.picturesPath);
      this.controller.changeState((short) 459, (short) 283);
    }
  }
  
  // Accepts at least two characters: an optional leading '+' followed only by digits
  private static boolean isNumeric(String text)
  {
    // "+1" passes with one digit after the plus sign, "+" and "7" fail on length, and "12-3" fails
    // at the hyphen. Character.isDigit also accepts non-ASCII Unicode digits.
    char[] chars = text.toCharArray();
    
    if ((chars.length == 0) || (chars.length == 1)) {
      return false;
    }
    
    int start = 0;
    
    if (chars[0] == '+') {
      start = 1;
    }
    
    for (int index = start; index < chars.length; index++) {
      if (!Character.isDigit(chars[index])) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Clears and shows saveNameField with only saveCommand, then enters 229, where commandAction
   * checks the name. keyEvent has no case for 229, so keys change nothing there. The headline icon
   * is set before deleteAll, unlike most screens.
   */
  public void showSaveNameInput()
  {
    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.saveImage);
    
    deleteAll();
    setTitle(LanguageStrings.getString(20));
    saveNameField.setLabel(LanguageStrings.getString(46));
    saveNameField.setString("");
    append(saveNameField);
    removeAllCommands();
    addCommand(this.saveCommand);
    this.controller.getDisplay().setCurrent(this);
    this.controller.changeState((short) 229, (short) 228);
  }
  
  /**
   * For each listed state, -61 leads to the same move as Back in commandAction, and -62 acts as
   * Done where the screen has one. States 34, 256, 270, 317, 388, 285, 292 and 229 have no case
   * here. The method returns false on every path, even after a state change.
   */
  public boolean keyEvent(int keyCode)
  {
    try
    {
      switch (GameController.currentState)
      {
      case 161: 
        if ((keyCode == -61) || (keyCode == -62)) {
          this.controller.changeState((short) 385, (short) 161);
        }
        break;
      case 166: 
        if ((keyCode == -61) || (keyCode == -62)) {
          this.controller.changeState((short) 429, (short) 166);
        }
        break;
      case 210: 
        if (keyCode == -62) {
          this.controller.changeState((short) 207, (short) 210);
        } else if (keyCode == -61) {
          this.controller.changeState((short) 207, (short) 210);
        }
        break;
      case 212: 
        if ((keyCode == -62) || (keyCode == -61)) {
          this.controller.changeState((short) 207, (short) 212);
        }
        break;
      case 266: 
        if ((keyCode == -62) || (keyCode == -61)) {
          this.controller.changeState((short) 207, (short) 266);
        }
        break;
      case 272: 
        if (keyCode == -62)
        {
          if ((nicknameField.getString().trim().equals("")) || (nicknameField.getString().indexOf("\n") != -1))
          {
            GameController.returnState = 271;
            this.controller.changeState((short) 469, (short) 272);
          }
          else {
            this.controller.changeState((short) 259, (short) 272);
          }
        } else if (keyCode == -61) {
          if (GameController.fromHighScoreMenu) {
            nicknameField.setString(HighScoreStore.playerName);
            this.controller.changeState((short) 257, (short) 272);
          }
          else {
            this.controller.changeState((short) 207, (short) 272);
          }
        }
        break;
      case 283: 
        // Only -61 is handled here, so no key takes the place of Confirm in this state.
        if (keyCode == -61)
        {
          phoneNumberField.setString("");
          subjectField.setString("");
          messageField.setString("");
          this.controller.changeState((short) 257, (short) 283);
        }
        break;
      case 290: 
        if (keyCode == -61)
        {
          phoneNumberField.setString("");
          messageField.setString("");
          subjectField.setString("");
          this.controller.changeState((short) 410, (short) 290);
        }
        break;
      case 386: 
        if (keyCode == -61)
        {
          messageField.setString("");
          this.controller.changeState((short) 339, (short) 386);
        }
        break;
      case 399: 
        if ((keyCode == -61) || (keyCode == -62)) {
          this.controller.changeState((short) 289, (short) 399);
        }
        break;
      case 456: 
        if ((keyCode == -62) || (keyCode == -61)) {
          this.controller.changeState((short) 255, (short) 456);
        }
        break;
      case 458: 
        if ((keyCode == -61) || (keyCode == -62)) {
          this.controller.changeState((short) 282, (short) 458);
        }
        break;
      }
    }
    catch (Exception e) {}
    
    return false;
  }
}
