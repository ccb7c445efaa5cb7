/*
 * Builds the editor's main panel: a toolbar with three actions sits above tabs for editing
 * articles and categories, and all of them share one Models instance. On construction it loads
 * store.json from the directory given by Util.getJarPath(). Saving writes that same file after
 * making picture paths relative to its folder, then turns them back to absolute. Generating always
 * saves first and runs only when the save succeeded; it writes into a "site" folder beside the
 * store and then tries to open that folder's index.html. Importing pictures turns each chosen
 * image file into a new article with a fresh id.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;
import evdara.tentation.data.Article;
import evdara.tentation.data.Store;
import evdara.tentation.gen.Generator;
import evdara.tentation.models.Models;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * The main panel of the GUI.
 */
public class MainGui extends JPanel
{
    /**
     * The single source of data for both editors; loading, saving, import and generation all read
     * or replace its contents.
     */
    private Models models = new Models();

    private ArticlesEditor articlesEditor = new ArticlesEditor(models);
    private CategoriesEditor categoriesEditor = new CategoriesEditor(models);
    private JTabbedPane tabs = new JTabbedPane();

    public MainGui()
    {
        // The toolbar button and the ctrl S binding share this Action, so both go through
        // saveDirect and its error dialog.
        Action actionSave = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveDirect();
            }
        };

        Action actionCreateFromPictures = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser fc = new JFileChooser();
                ImagePreview preview = new ImagePreview();
                fc.setAccessory(preview);
                fc.addPropertyChangeListener(preview);
                // Multi-selection lets one dialog create several articles at once; cancelling
                // leaves the models untouched.
                fc.setMultiSelectionEnabled(true);
                fc.setCurrentDirectory(Util.getJarPath());
                int res = fc.showOpenDialog(MainGui.this);
                if (res == JFileChooser.APPROVE_OPTION)
                {
                    File[] fs = fc.getSelectedFiles();
                    List<Article> arts = new ArrayList<>(fs.length);
                    // Ids are given out one after another from the first free id: a free id of 8
                    // and three chosen files give ids 8, 9 and 10, and all three articles are
                    // added in one addAllArticles call.
                    long id = models.getAvailableArticleId();
                    for (File f : fs)
                    {
                        Article art = new Article();
                        art.id = id++;
                        // The path is stored absolute here; persist makes it relative to the
                        // store's folder only while writing.
                        art.pictureFile = f.getAbsolutePath();
                        String simpleFileName = f.getName();
                        // The reference is the file name without its last extension, so
                        // "robe.bleue.jpg" becomes "robe.bleue".
                        art.reference = removeExtension(simpleFileName);
                        arts.add(art);
                    }

                    models.addAllArticles(arts);
                }
            }
        };

        Action actionGenerate = new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // A failed save stops here without generating, because persist has already
                    // shown the error.
                    boolean saveOk = saveDirect();
                    if (saveOk)
                    {
                        File saveDir = Util.getJarPath();
                        File siteDir = new File(saveDir, "site");
                        File indexFile = new File(siteDir, "index.html");

                        try
                        {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                            Generator.generateSite(models, siteDir);
                        } finally
                        {
                            // This runs in finally, so the wait cursor is cleared even when
                            // generateSite throws.
                            setCursor(Cursor.getDefaultCursor());
                        }

                        try
                        {
                            // If the page cannot be opened in a browser, the error only goes to
                            // standard error; the site has already been generated by then.
                            Desktop.getDesktop().open(indexFile);
                        } catch (Exception ex)
                        {
                            System.err.println(ex);
                        }
                    }
                } catch (Generator.SiteGenException ex)
                {
                    // Only failures from generateSite reach this point; the dialog appends the
                    // exception's own message.
                    JOptionPane.showMessageDialog(MainGui.this, "Il y a eu une erreur pendant la génération du site. Désolé !\n" + ex.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        actionSave.putValue(Action.NAME, "Sauver");
        actionSave.putValue(Action.SMALL_ICON, Common.getIcon("22-document-save.png"));
        actionSave.putValue(Action.LARGE_ICON_KEY, Common.getIcon("32-document-save.png"));
        actionSave.putValue(Action.SHORT_DESCRIPTION, "Sauver la boutique");

        actionCreateFromPictures.putValue(Action.NAME, "Créer depuis images");
        actionCreateFromPictures.putValue(Action.SMALL_ICON, Common.getIcon("22-insert-image.png"));
        actionCreateFromPictures.putValue(Action.LARGE_ICON_KEY, Common.getIcon("32-insert-image.png"));
        actionCreateFromPictures.putValue(Action.SHORT_DESCRIPTION, "Créer des articles à partir d'images");

        actionGenerate.putValue(Action.NAME, "Générer");
        actionGenerate.putValue(Action.SMALL_ICON, Common.getIcon("22-system-run.png"));
        actionGenerate.putValue(Action.LARGE_ICON_KEY, Common.getIcon("32-system-run.png"));
        actionGenerate.putValue(Action.SHORT_DESCRIPTION, "Générer le site");

        // Binding shortcuts.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl N"), "new");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl O"), "open");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl S"), "save");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl G"), "generate");
        // These keys reuse the same Action objects as the toolbar, and WHEN_IN_FOCUSED_WINDOW
        // makes them fire wherever focus sits inside the window, including inside either tab.
        getActionMap().put("save", actionSave);
        getActionMap().put("generate", actionGenerate);

        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.setBorderPainted(false);
        
        tb.add(actionSave);
        tb.add(actionCreateFromPictures);
        tb.add(actionGenerate);

        tabs.addTab("Articles", articlesEditor);
        tabs.addTab("Catégories", categoriesEditor);

        articlesEditor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        categoriesEditor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        setLayout(new BorderLayout());
        add(tb, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);

        // Loading.
        loadLastOpened();
    }

    /**
     * The pending-changes flag is cleared only after a successful write; a false return lets
     * callers such as the generate action stop.
     */
    public boolean saveDirect()
    {
        if (!persist(getSaveFile()))
        {
            return false;
        }
        models.setHasPendingChanges(false);
        return true;
    }

    /**
     * Persists a data structure. Useful for static site generation.
     * @return false if the file could not be written
     */
    private boolean persist(File path)
    {
        boolean written = true;
        Store store = new Store();
        store.articles = models.getArticles();
        store.categoriesTree = models.getCategoryRoot();

        // Paths are made relative to the folder that holds the file, so the store and its pictures
        // can be moved together; loadDirect uses the same folder to rebuild absolute paths.
        Util.makePathsRelative(store, path.getParent());

        try
        {
            Util.serialize(store, path.getAbsolutePath());
        } catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this, "Erreur lors de l'écriture dans le fichier " + path.getAbsolutePath(), "Erreur d'écriture", JOptionPane.ERROR_MESSAGE);
            written = false;
        }

        // Back into absolute paths (in-memory store shares its objects with
        // store on disk).
        Util.makePathsAbsolute(store, path.getParent());
        return written;
    }

    private void loadDirect(File path)
    {
        // A null result leaves the current models exactly as they are.
        Store store = Util.deserialize(path.getAbsolutePath());
        if (store != null)
        {
            Util.makePathsAbsolute(store, path.getParent());

            models.setArticles(store.articles);
            models.setCategoryRoot(store.categoriesTree);
            // The freshly loaded data matches the file, so nothing is marked as unsaved.
            models.setHasPendingChanges(false);
        }
    }

    private void loadLastOpened()
    {
        File f = getSaveFile();
        // On a run with no store.json the editors keep their initial empty state.
        if (f.exists())
        {
            loadDirect(f);
        }
    }

    private static String removeExtension(String file)
    {
        // Only the last dot counts; a name without a dot is returned unchanged, and ".jpg" gives
        // an empty reference because the dot is at index 0.
        int dotIndex = file.lastIndexOf('.');
        if (dotIndex == -1)
        {
            return file;
        }

        return file.substring(0, dotIndex);
    }

    public boolean hasPendingChanges()
    {
        return models.hasPendingChanges();
    }

    private File getSaveFile()
    {
        // Loading and saving both use this one location beside Util.getJarPath().
        return new File(Util.getJarPath(), "store.json");
    }
}
