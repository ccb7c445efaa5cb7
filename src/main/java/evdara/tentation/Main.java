/*
 * Starts the Swing editor. It installs a handler that turns any uncaught exception into four
 * things: a log file in the user's home folder, a console trace, an error dialog and exit code 1.
 * It then builds the window on the event dispatch thread. The window shows a MainGui panel and
 * ignores the plain close action; instead its closing listener asks MainGui for pending changes.
 * mainFrame is shared by the startup code and the handler, which uses it as the dialog's parent.
 */
package evdara.tentation;

import evdara.tentation.gui.MainGui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class Main {
  private static JFrame mainFrame = null;

  public static void main(String[] args) {
    // Installed before any Swing work, so an exception on any thread without its own handler, the
    // event thread included, ends in the dialog.
    Thread.setDefaultUncaughtExceptionHandler(new DialogExceptionHandler());
    System.setProperty("sun.awt.exception.handler", DialogExceptionHandler.class.getName());
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if("Nimbus".equals(info.getName())) {
              UIManager.setLookAndFeel(info.getClassName());
              break;
            }
          }
        }
        catch(Exception e) {
          // pas grave / on a toujours le default lnf
        }
        
        ToolTipManager tooltips = ToolTipManager.sharedInstance();
        // Tooltips appear at once and stay while the pointer rests on them, because the dismiss
        // delay is the largest int.
        tooltips.setDismissDelay(Integer.MAX_VALUE);
        tooltips.setInitialDelay(0);
        tooltips.setReshowDelay(0);
        
        final MainGui gui = new MainGui();
        mainFrame = new JFrame("Tentation Creator");
        mainFrame.setContentPane(gui);
        mainFrame.setSize(1024, 768);
        // The frame must not close by itself; the windowClosing listener below decides, after the
        // save question.
        mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        mainFrame.setVisible(true);
        
        mainFrame.addWindowListener(new WindowAdapter() {

          @Override
          public void windowClosing(WindowEvent e) {
            // With nothing unsaved the window goes away without asking.
            if(!gui.hasPendingChanges()) {
              mainFrame.dispose();
              return;
            }

            int res = JOptionPane.showConfirmDialog(mainFrame, "Sauvegarder avant de quitter ?", "Confirmation de sortie", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            switch (res) {
              case JOptionPane.YES_OPTION:
                // When saveDirect returns false the window stays open, so unsaved work is kept.
                final boolean saved = gui.saveDirect();
                if(saved)
                  mainFrame.dispose();
                break;
              case JOptionPane.NO_OPTION:
                mainFrame.dispose();
                break;
              // Closing the dialog without an answer also lands here and cancels the exit.
              default:
                break;
            }
          }

        });

      }
    });
  }
  
  private static class DialogExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {
      // The log is overwritten on each crash, since a PrintStream opened on a File truncates it.
      final File logFile = new File(System.getProperty("user.home"), "tentationbddcreator.log");
      try {
        final PrintStream s = new PrintStream(logFile);
        s.println(new Date());
        e.printStackTrace(s);
        s.close();
      }
      catch(FileNotFoundException ex) {
        // le journal n'est pas indispensable
      }
      e.printStackTrace();
      // mainFrame is still null if the crash comes before the frame exists; the dialog then has no
      // parent window.
      JOptionPane.showMessageDialog(mainFrame, "Encore un bug ?\nEs-tu sûr que ton gendre sait programmer ?\n\n" + e, "Bug !", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
  }

}
