/*
 * Form panel that edits one Article through labelled text fields, a description area and an image
 * selector. set copies an article into the widgets, turning ages, sizes, prices and tags into text
 * through Util. get builds a fresh Article by decoding that text back, and keeps the id that the
 * form never shows. Every text change and every image choice goes through the single
 * fireContentUpdated, which calls each registered NotifListener. set raises isReseting around its
 * writes so that loading an article is not reported as an edit.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;
import evdara.tentation.data.Age;
import evdara.tentation.data.Article;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class ArticleEditor extends JPanel {
  private final JLabel lblName = new JLabel("Nom :");
  private final JTextField valName = new JTextField();
  private final JLabel lblReference = new JLabel("Référence :");
  private final JTextField valReference = new JTextField();
  private final JLabel lblBrand = new JLabel("Marque :");
  private final JTextField valBrand = new JTextField();
  private final JLabel lblScale = new JLabel("Échelle :");
  private final JTextField valScale = new JTextField();
  private final JLabel lblAge = new JLabel("Âge :");
  private final JTextField valAge = new JTextField();
  private final JLabel lblCostumeSizes = new JLabel("Tailles costume :");
  private final JTextField valCostumeSizes = new JTextField();
  private final JLabel lblDescription = new JLabel("Description :");
  /**
   * The description area is built by Common and wrapped in a scroll pane further down.
   */
  private final JTextArea valDescription = Common.createJTextArea();
  /**
   * Has no text; it sits in the label column only so the image selector lines up with the fields,
   * and it is included in linkSize.
   */
  private final JLabel lblPicture = new JLabel();
  private final ImageSelector selPicture;
  private final JLabel lblPrice = new JLabel("Prix :");
  private final JTextField valPrice = new JTextField();
  private final JLabel lblSpecialOfferPrice = new JLabel("Prix promo :");
  private final JTextField valSpecialOfferPrice = new JTextField();
  private final JLabel lblRentalPrice = new JLabel("Prix location :");
  private final JTextField valRentalPrice = new JTextField();
  private final JLabel lblSpecialOfferRentalPrice = new JLabel("Prix location promo :");
  private final JTextField valSpecialOfferRentalPrice = new JTextField();
  private final JLabel lblTags = new JLabel("Mots-clés :");
  /**
   * No formatter is set in this class, so this field is read and written as plain text like the
   * others.
   */
  private final JFormattedTextField valTags = new JFormattedTextField();

  /**
   * Carried from set to get so the rebuilt article keeps its identity; it is 0 until set has been
   * called once.
   */
  private long id; // pas touché par le ui

  /**
   * Called in registration order; nothing removes entries, and a listener added twice is called
   * twice.
   */
  private final List<NotifListener> listeners = new ArrayList<>();
  /**
   * True only while set is writing the widgets; fireContentUpdated stays silent during that time.
   */
  private boolean isReseting = false;
  
  public ArticleEditor() {
    selPicture = new ImageSelector();

    // A single listener serves every text widget, and any document event (insert, remove or
    // attribute change) counts as an edit. A setText on a non-empty field fires a remove and then
    // an insert, so a single replacement can notify twice.
    final DocumentListener docListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        fireContentUpdated();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        fireContentUpdated();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        fireContentUpdated();
      }
    };
    
    valName.getDocument().addDocumentListener(docListener);
    valReference.getDocument().addDocumentListener(docListener);
    valBrand.getDocument().addDocumentListener(docListener);
    valScale.getDocument().addDocumentListener(docListener);
    valAge.getDocument().addDocumentListener(docListener);
    valCostumeSizes.getDocument().addDocumentListener(docListener);
    valDescription.getDocument().addDocumentListener(docListener);
    // The selector has its own callback type; the chosen path is ignored here because listeners
    // read everything back through get.
    selPicture.addChoiceListener(new ImageSelector.ChoiceListener() {

      @Override
      public void imageChosen(String path) {
        fireContentUpdated();
      }
    });
    valPrice.getDocument().addDocumentListener(docListener);
    valSpecialOfferPrice.getDocument().addDocumentListener(docListener);
    valRentalPrice.getDocument().addDocumentListener(docListener);
    valSpecialOfferRentalPrice.getDocument().addDocumentListener(docListener);
    valTags.getDocument().addDocumentListener(docListener);
    
    // These tooltips show sample input in the text formats that get decodes, one example per line.
    valPrice.setToolTipText("<html>Exemples :<b><br/>3.25<br/>39<br/>59,5</b></html>");
    valSpecialOfferPrice.setToolTipText("<html>Exemples :<b><br/>3.25<br/>39<br/>59,5</b></html>");
    valRentalPrice.setToolTipText("<html>Exemples :<b><br/>3.25<br/>39<br/>59,5</b></html>");
    valSpecialOfferRentalPrice.setToolTipText("<html>Exemples :<b><br/>3.25<br/>39<br/>59,5</b></html>");
    valTags.setToolTipText("<html>Exemple : <b>cowboy, far west, chapeau</b></html>");
    valScale.setToolTipText("<html>Exemple : <b>1/125</b></html>");
    valAge.setToolTipText("<html>Exemples :<b><br/>12+<br/>6m+<br/>8-12<br/>6m-2</b></html>");
    // Lists the CostumeSize constants as accepted words.
    valCostumeSizes.setToolTipText("<html><b>A0, A1, A2, A4, A5, A6, A7, A8, A10 ,A12, XXS, XS, S,M ,L, XL, XXL</b></html>");
    
    // The minimum size keeps the description area from collapsing when the panel is short.
    final JScrollPane spDescription = new JScrollPane(valDescription);
    spDescription.setMinimumSize(Common.MIN_TEXTAREA);

    final GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setAutoCreateGaps(true);
    // Each row is a label followed by its widget; the rows share the same x in one parallel group.
    layout.setHorizontalGroup(layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblPicture)
              .addComponent(selPicture))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblName)
              .addComponent(valName))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblReference)
              .addComponent(valReference))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblBrand)
              .addComponent(valBrand))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblScale)
              .addComponent(valScale))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblAge)
              .addComponent(valAge))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblCostumeSizes)
              .addComponent(valCostumeSizes))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblDescription)
              .addComponent(spDescription))
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblPrice)
              .addComponent(valPrice))
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblSpecialOfferPrice)
                .addComponent(valSpecialOfferPrice)
            )
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblRentalPrice)
                .addComponent(valRentalPrice)
            )
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblSpecialOfferRentalPrice)
                .addComponent(valSpecialOfferRentalPrice)
            )
            .addGroup(layout.createSequentialGroup()
              .addComponent(lblTags)
              .addComponent(valTags)
            )
      );
    // Rows are stacked top to bottom. Text rows use baseline alignment so each label's text lines
    // up with its field's text. The unbounded trailing gap takes the spare height, so the rows
    // stay at the top.
    layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
              .addComponent(lblPicture)
              .addComponent(selPicture)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblName)
              .addComponent(valName)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblReference)
              .addComponent(valReference)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblBrand)
              .addComponent(valBrand)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblScale)
              .addComponent(valScale)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblAge)
              .addComponent(valAge)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblCostumeSizes)
              .addComponent(valCostumeSizes)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblDescription)
              .addComponent(spDescription)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblPrice)
              .addComponent(valPrice)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblSpecialOfferPrice)
                .addComponent(valSpecialOfferPrice)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblRentalPrice)
                .addComponent(valRentalPrice)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblSpecialOfferRentalPrice)
                .addComponent(valSpecialOfferRentalPrice)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(lblTags)
              .addComponent(valTags)
            )
            .addContainerGap(Integer.MAX_VALUE, Integer.MAX_VALUE)
      );
    
    // Forces every label to the width of the widest one, so all fields start at the same x.
    layout.linkSize(SwingConstants.HORIZONTAL, lblPicture, lblName, lblReference, lblBrand, lblScale, lblAge, lblCostumeSizes, lblDescription, lblPrice, lblSpecialOfferPrice, lblRentalPrice, lblSpecialOfferRentalPrice, lblTags);
  }
  
  /**
   * The flag goes up before the first setText. Without it, each write would notify listeners, and
   * a listener that saves through get would store a half-loaded article mixing old and new values.
   */
  public void set(Article article) {
    isReseting = true;
    // pas de notification
    id = article.id;
    selPicture.setPath(article.pictureFile);
    valName.setText(article.name);
    valReference.setText(article.reference);
    valBrand.setText(article.brand);
    valScale.setText(article.scale);
    // ageMin and ageMax are joined into one string, in the forms the age tooltip shows.
    valAge.setText(Util.encodeAges(article.ageMin, article.ageMax));
    valCostumeSizes.setText(Util.encodeCostumeSizes(article.costumeSizes));
    valDescription.setText(article.description);
    valPrice.setText(Util.encodePrice(article.price));
    valSpecialOfferPrice.setText(Util.encodePrice(article.specialOfferPrice));
    valRentalPrice.setText(Util.encodePrice(article.rentalPrice));
    valSpecialOfferRentalPrice.setText(Util.encodePrice(article.specialOfferRentalPrice));
    valTags.setText(Util.encodeTags(article.tags));
    isReseting = false;
  }
  
  /**
   * Builds a new Article on each call rather than changing the one given to set. Only the fields
   * assigned here carry over; any other data the original article held keeps whatever new
   * Article() gives.
   */
  public Article get() {
    Article article = new Article();
    article.id = id;
    article.pictureFile = selPicture.getPath();
    article.name = valName.getText();
    article.reference = valReference.getText();
    article.brand = valBrand.getText();
    article.scale = valScale.getText();
    // The decoded array is read as index 0 for the minimum and index 1 for the maximum.
    Age[] age = Util.decodeAges(valAge.getText());
    article.ageMin = age[0];
    article.ageMax = age[1];
    article.costumeSizes = Util.decodeCostumeSizes(valCostumeSizes.getText());
    article.description = valDescription.getText();
    // Each price field is decoded separately, so an empty field and a filled one do not depend on
    // each other.
    article.price = Util.decodePrice(valPrice.getText());
    article.specialOfferPrice = Util.decodePrice(valSpecialOfferPrice.getText());
    article.rentalPrice = Util.decodePrice(valRentalPrice.getText());
    article.specialOfferRentalPrice = Util.decodePrice(valSpecialOfferRentalPrice.getText());
    article.tags = Util.decodeTags(valTags.getText());
    return article;
  }
  
  /**
   * No duplicate check; see the listener list above.
   */
  public void addListener(NotifListener l) {
    listeners.add(l);
  }
  
  /**
   * Returns early while set is running; otherwise each listener is told, with no detail about
   * which field changed.
   */
  private void fireContentUpdated() {
    if(isReseting)
      return;
    
    for(NotifListener l : listeners)
      l.contentUpdated();
  }
  
  /**
   * The callback carries no data; a listener that needs the new content calls get.
   */
  public static interface NotifListener {
    public void contentUpdated();
  }

}
