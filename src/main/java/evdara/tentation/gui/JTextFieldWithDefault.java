package evdara.tentation.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTextField;

/**
 * Champ texte qui, tant qu'il est vide, affiche en grisé un texte par défaut
 * et le renvoie par getText().
 */
@SuppressWarnings("serial")
public class JTextFieldWithDefault extends JTextField {
  private String defaultText = "";

  public void setDefaultText(String text) {
    defaultText = text;
    repaint();
  }

  @Override
  public String getText() {
    final String text = super.getText();
    return text.isEmpty() ? defaultText : text;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if(super.getText().isEmpty()) {
      g.setColor(Color.GRAY);
      g.setFont(getFont());
      g.drawString(defaultText, getInsets().left, getBaseline(getWidth(), getHeight()));
    }
  }
}
