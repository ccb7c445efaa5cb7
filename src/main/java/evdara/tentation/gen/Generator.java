package evdara.tentation.gen;

import evdara.tentation.Util;
import evdara.tentation.data.Age;
import evdara.tentation.data.Article;
import evdara.tentation.data.Category;
import evdara.tentation.data.CostumeSize;
import evdara.tentation.models.CategoriesModel;
import evdara.tentation.models.Models;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 
 * Générateur du site web statique.
 *
 */
public class Generator {
	/**
	 * The limits bound the longer side of an image, in pixels.
	 */
	private static final int PREVIEW_ARTICLE_SIZE = 150; ///< taille maximale (hauteur ou largeur) des petites images
	private static final int ARTICLE_SIZE = 300; ///< Taille maximale (hauteur ou largeur) des images moyennes
	private static final int BANNER_SIZE = 800; ///< taille maximale (hauteur ou largeur) des bannières
	
	/**
	 * Exception représentative d'une erreur de génération de site
	 */
	public static class SiteGenException extends Exception {
		/**
		 * message is a String.format pattern, so a literal '%' in it must be written "%%".
		 */
		public SiteGenException(String message, Object... args) {
			super(String.format(message, args));
		}
		public SiteGenException(Throwable cause, String message, Object... args) {
			super(String.format(message, args), cause);
		}
	}
	
	/**
	 * Mise à jour du répertoire statique.
	 * 
	 * @param models les modèles servant de source aux données du site statique
	 * @param baseDirFile le répertoire dans lequel seront publiées les pages statiques du site
	 * @throws SiteGenException en cas d'erreur de génération du site
	 */
	public static void generateSite(Models models, File baseDirFile) throws SiteGenException {
		if( baseDirFile.isFile() ){
			throw new SiteGenException("Le répertoire de destination %s est bloqué par un fichier déjà existant", baseDirFile);
		}
		
		if( baseDirFile.isDirectory() ){
			if( !baseDirFile.canRead() ){
				throw new SiteGenException("Le répertoire %s n'est pas accessible en lecture", baseDirFile);
			}
			if( !baseDirFile.canWrite() ){
				throw new SiteGenException("Le répertoire %s n'est pas accessible en écriture", baseDirFile);
			}
			
			// The destination is emptied before each run. This is why the exists() checks in
			// copyStaticFiles and resizeImageAndRename only skip duplicates within one run, never
			// leftovers from an earlier one.
			deleteDirContent(baseDirFile);
		}
		
		if( !baseDirFile.exists() ){
			boolean mkdirOk = baseDirFile.mkdirs();
			if( !mkdirOk ){
				throw new SiteGenException("Impossible de créer le répertoire %s", baseDirFile);
			}
		}
		
		// Pages come before images, so an image error is only reported after every HTML page has
		// been written.
		try {
			copyStaticFiles(baseDirFile);
			generateDynamicFiles(baseDirFile, models);
			generateImgs(baseDirFile, models);
		} catch(IOException ex){
			// ex.getMessage() is passed as a format argument, not inside the format string, so a
			// '%' in it cannot break String.format.
			throw new SiteGenException(ex, "Erreur d'écriture dans le répertoire %s\n%s", baseDirFile, ex.getMessage());
		}
	}

	/**
	 * Suppression du contenu d'un répertoire (sous répertoire compris).
	 */
	private static void deleteDirContent(File dir) throws SiteGenException {
		for( File f : dir.listFiles() ){
			if( f.isFile() ){
				boolean delOk = f.delete();
				if( !delOk ){
					throw new SiteGenException("Impossible de supprimer le fichier %s", f);
				}
			}
			if( f.isDirectory() ){
				// Children are removed first because a directory can only be deleted once it is
				// empty.
				deleteDirContent(f);
				boolean delOk = f.delete();
				if( !delOk ){
					throw new SiteGenException("Impossible de supprimer le répertoire %s", f);
				}
			}
		}
	}

	/**
	 * Remplacement des macros commentées dans les fichiers statiques (templates).
	 * 
	 * @param resourceTpl chemin INTERNE vers l'entrée dans le classpath du template html (e.g. /evdara/tentation/statics/template.html)
	 * @param mapping association CHAINE_A_REMPLACER -> CONTENU_REMPLACANT pour chaque macro
	 * @param outputFile fichier à écrire dans le répertoire statique
	 * @throws IOException
	 */
	private static void templatize(String resourceTpl, Map<String, String> mapping, File outputFile) throws IOException {
		// resources
		InputStream resourceStream = null;
		Reader reader = null;
		PushbackReader pushbackReader = null;
		OutputStream fileStream = null;
		Writer writer = null;
		Writer bufferedWriter = null;
		
		try {
			resourceStream = Generator.class.getResourceAsStream(resourceTpl);
			reader = new InputStreamReader(resourceStream, Charset.forName("utf-8")); // input is guaranteed to be UTF-8
			// Capacity 10 covers the most ever pushed back at once: the five chars of "<!--$"
			// here, or the three of "-->" in skipToCommentEnd.
			pushbackReader = new PushbackReader(reader, 10); // we don't pushback more than 10 chars
			
			fileStream = new FileOutputStream(outputFile);
			writer = new OutputStreamWriter(fileStream, Charset.forName("utf-8")); // encoding in the source file is declared UTF-8
			bufferedWriter = new BufferedWriter(writer);
			
			int c;
			while( (c=pushbackReader.read()) != -1 ){
				if( c == '<' ){ // we could have a special comment (<!--$)
					// The '<' is pushed back so tryReadSpecialComment can compare all five chars
					// of "<!--$" from the same position.
					pushbackReader.unread(c);
					boolean specialCommentRead = tryReadSpecialComment(pushbackReader);
					if( specialCommentRead ){
						String var = readVariable(pushbackReader);
						
						String mapped = mapping.get(var);
						// Every macro in the template must have a key in mapping. Without
						// assertions a missing key gives a null here, and writing it fails.
						assert mapped != null : "missing mapping " + var;
						
						// Drops whatever lies between the closing '$' and "-->", so only the
						// mapped text replaces the whole comment.
						skipToCommentEnd(pushbackReader);
						
						bufferedWriter.write(mapped);
						
					} else {
						// output the '<'
						bufferedWriter.write(c);
						// On no match, tryReadSpecialComment has pushed back everything it read,
						// starting with this '<', so one read drops it and scanning resumes at the
						// char after it.
						pushbackReader.read(); // this statement removes the previously unread '<'
					}
					
				} else {
					bufferedWriter.write(c);
				}
			}
		} finally{
			Util.safeClose(
					pushbackReader,
					reader,
					resourceStream
				);
			// Closing the BufferedWriter pushes any buffered chars through to the file.
			Util.safeClose(
					bufferedWriter,
					writer,
					fileStream
				);
		}
	}

	/**
	 * Tente de reconnaître un tag "<!--$".
	 */
	private static boolean tryReadSpecialComment(PushbackReader in) throws IOException {
		// can we accept <!--$ ?
		char[] expected = "<!--$".toCharArray();
		char[] buffer = new char[expected.length];
		// A short read, such as at end of input, gives nbRead below 5. That is never a match, and
		// only the chars actually read are pushed back.
		int nbRead = in.read(buffer);
		if( nbRead == -1 ){
			return false;
		}
		if( nbRead == expected.length && Arrays.equals(expected, buffer) ){
			return true;
		} else {
			in.unread(buffer, 0, nbRead);
			return false;
		}
	}

	/**
	 * Lit le nom de la macro (un string quelconque a priori si le template est correct).
	 */
	private static String readVariable(Reader in) throws IOException {
		StringBuilder varBd = new StringBuilder();
		int c;
		while( (c=in.read()) != -1 && c != '$' ){
			varBd.append((char)c);
		}
		// The name is everything up to the first '$'. Reaching end of input first means the
		// template is malformed.
		assert c != -1 : "malformed template file (variable must end with $)";
		return varBd.toString();
	}

	/**
	 * Avance dans la lecture jusqu'à tomber sur le closeTag "-->".
	 */
	private static void skipToCommentEnd(PushbackReader in) throws IOException {
		char[] expected = "-->".toCharArray();
		char[] buffer = new char[expected.length];
		int c;
		while( (c=in.read()) != -1 ){
			if( c == '-' ){
				in.unread(c);
				
				int nbRead = in.read(buffer);
				assert nbRead != -1 : "malformed template file (comment must end with -->)";
				
				if( nbRead == expected.length && Arrays.equals(expected, buffer) ){
					return;
				} else {
					// On no match all read chars are pushed back and only the leading '-' is
					// consumed. A run like "--->" is then still found one char later.
					in.unread(buffer, 0, nbRead);
					in.read(); // this statement removes the previously unread '-'
				}
			}
		}
	}

	/**
	 * Copie des fichiers statiques du sites (Javascript, CSS...).
	 */
	private static void copyStaticFiles(File base) throws IOException {
		InputStream index = Generator.class.getResourceAsStream("/evdara/tentation/statics/index.txt");
		Scanner sc = new Scanner(index);
		try {
			while( sc.hasNextLine() ){
				String rscPath = sc.nextLine();
				// index.txt lists paths relative to the statics folder, one per line. Blank lines
				// are skipped.
				if( rscPath.isEmpty() ){ continue; }
				File dest = new File(base, rscPath);
				
				File dir = dest.getParentFile();
				// Parent folders are created on demand, since listed paths may sit in subfolders.
				boolean ok = (dir.exists() && dir.isDirectory()) || dir.mkdirs();
				if( !ok )
					throw new RuntimeException("cannot create directory " + dir);
				
				if( !dest.exists() ){
					copyResource("/evdara/tentation/statics/" + rscPath, dest);
				}
			}
		} finally {
			// Closing the Scanner also closes the index stream it reads.
			Util.safeClose(sc); // ferme aussi le flux de index.txt
		}
	}
	
	private static void copyResource(String rscPath, File destPath) throws IOException {
		copyStreamToFile(Generator.class.getResourceAsStream(rscPath), destPath);
	}
	
	private static void copyFile(File fromPath, File destPath) throws IOException {
		FileInputStream is = null;
		try {
			is = new FileInputStream(fromPath);
			copyStreamToFile(new BufferedInputStream(is), destPath);
		} finally {
			Util.safeClose(is);
		}
	}
	
	/**
	 * Buffer de copie de fichier, qui permet d'accélérer les lectures/écritures.
	 */
	private static byte[] COPY_BUF = new byte[1024];
	private static void copyStreamToFile(InputStream is, File destPath) throws IOException {
		FileOutputStream fileOut = null;
		OutputStream bufferedOut = null;
		try {
			fileOut = new FileOutputStream(destPath);
			bufferedOut = new BufferedOutputStream(fileOut);
			
			int len;
			while( (len=is.read(COPY_BUF)) != -1 ){
				bufferedOut.write(COPY_BUF, 0, len);
			}
			
		} finally {
			Util.safeClose(bufferedOut, fileOut);
			// The input stream is closed here too, so callers hand over ownership of it.
			Util.safeClose(is);
		}
	}

	/**
	 * Génération des pages dynamiques du sites (pages HTML).
	 */
	private static void generateDynamicFiles(File baseDirFile, Models models) throws IOException {
		String menu = generateMenuFragment(models);
		String footer = generateFooterFragment(models);
		
		generateIndex(baseDirFile, menu, footer);
		generateCategories(baseDirFile, models, menu, footer);
		generateArticles(baseDirFile, models, menu, footer);
		generateContacts(baseDirFile, menu, footer);
	}
	
	/**
	 * Génère la page d'accueil du site (index.html)
	 */
	private static void generateIndex(File baseDir, String menu, String footer) throws IOException {
		String template = "/evdara/tentation/templates/index.html";
		Map<String, String> map = new HashMap<>();
		map.put("menu", menu);
		map.put("footer", footer);
	
		templatize(template, map, new File(baseDir, "index.html"));
	}

	/**
	 * Génère toutes les pages des catégories d'articles du sites.
	 */
	private static void generateCategories(final File baseDir, final Models models, final String menu, final String footer) throws IOException {
		// Visitor methods cannot throw checked exceptions, so failures are collected. Every leaf
		// is still attempted, and only the first failure is rethrown.
		final List<IOException> exceptions = new ArrayList<>();
		models.getCategoriesModel().traversePrefix(new CategoriesModel.CategoryVisitor() {
			public void preVisitRoot(Category c) {}
			public void preVisitNode(Category c, int level) {}
			public void preVisitLeaf(Category c, int level) {
				try {
					generateCategory(baseDir, models, c, menu, footer);
				} catch(IOException ex){
					exceptions.add(ex);
				}
			}
			public void postVisitRoot(Category c) {}
			public void postVisitNode(Category c, int level) {}
			public void postVisitLeaf(Category c, int level) {}
		});
		if( !exceptions.isEmpty() ){
			throw exceptions.get(0);
		}
	}
	
	/**
	 * Génère une page d'une catégorie d'article
	 * 
	 * @param baseDir le répertoire de destination du site
	 * @param models les modèles servant de source aux données
	 * @param cat la catégorie à générer
	 * @param menu le menu du site (en fragment HTML)
	 * @param footer le pied de page du site (en fragment HTML)
	 * @throws IOException en cas d'erreur sur un fichier
	 */
	private static void generateCategory(File baseDir, Models models, Category cat, String menu, String footer) throws IOException {
		String template = "/evdara/tentation/templates/category.html";
		Map<String, String> map = new HashMap<>();
		map.put("menu", menu);
		map.put("footer", footer);
		map.put("banner", generateCategoryBannerFragment(cat));
		map.put("title", escapeHtml(cat.titleName));
		map.put("articles", generateCategoryArticlesFragment(cat, models));
		String categoryUrl = createCategoryUrl(cat, models);
		
		templatize(template, map, new File(baseDir, categoryUrl + ".html"));
	}
	
	/**
	 * Génère la bannière d'une catégorie.
	 */
	private static String generateCategoryBannerFragment(Category cat) {
		// No banner image means no banner markup at all, not a placeholder image.
		if( Util.empty(cat.bannerImg) ){
			return "";
		}
		
		String template = "<div id='poster'><img src='%s' alt='%s' border='0' /></div>";
		String bannerUrl = generateImgUrl(cat.bannerImg, "banner");
		String titleName = escapeHtml(cat.titleName);
		return String.format(template, bannerUrl, titleName);
	}

	/**
	 * Génère la partie de page décrivant les articles d'une catégorie.
	 */
	private static String generateCategoryArticlesFragment(Category cat, Models models) {
		// Articles are laid out five per table row, and the last row is padded with empty cells.
		// Example: 7 articles give two tables, the second with 2 filled and 3 empty cells. No
		// articles give an empty string.
		final int NB_COL = 5; 
		StringBuilder sb = new StringBuilder();
		Iterator<Long> articlesIter = cat.articles.iterator();
		while( articlesIter.hasNext() ){
			sb.append("<div class='tab'>\n");
			sb.append("<table width='890' border='0' cellspacing='0' cellpadding='0'>\n");
			sb.append("<tr valign='bottom'>\n");
			
			int i=0;
			while( i < NB_COL){
				if( articlesIter.hasNext() ){
					Article article = models.getArticleById(articlesIter.next());
					
					// assemblage
					String articleUrl = generateArticleUrl(article);
					String imgUrl = generateImgUrl(article.pictureFile, "small");
					String articleName = escapeHtml(generateArticleName(article));
					String price = generatePrice(article.price);
					String specialOfferPrice = generatePrice(article.specialOfferPrice);
					String rentalPrice = generatePrice(article.rentalPrice);
					String specialOfferRentalPrice = generatePrice(article.specialOfferRentalPrice);
					
					sb.append("<td>\n");
					sb.append(String.format("<a href='%s.html' target='_parent'>\n", articleUrl));
					sb.append(String.format("<img src='%s' alt='%s' border='0' title='%s'/>\n", imgUrl, articleName, articleName));
					sb.append("</a>\n");
					sb.append(String.format("<h6>%s</h6>\n", articleName));
					
					boolean hasPrice = (article.price != null);
					boolean hasSpecialOfferPrice = (article.specialOfferPrice != null);
					boolean hasRentalPrice = (article.rentalPrice != null);
					boolean hasSpecialOfferRentalPrice = (article.specialOfferRentalPrice != null);
					
					boolean hasAnyBuyPrice = hasPrice || hasSpecialOfferPrice;
					boolean hasAnyRentPrice = hasRentalPrice || hasSpecialOfferRentalPrice;
					boolean hasAnyPrice = hasAnyBuyPrice || hasAnyRentPrice;
					boolean hasAnySpecialPrice = hasSpecialOfferPrice || hasSpecialOfferRentalPrice;
					
					if( hasAnyPrice ){
						sb.append("<span>");
						
						if( hasAnyBuyPrice ){
							// In the category grid the promo price replaces the normal one, and
							// one promo icon marks either kind of promo.
							sb.append(String.format("%s", 
									hasSpecialOfferPrice?
											specialOfferPrice:
											price		
									));
						}
						
						if( hasAnyBuyPrice && hasAnyRentPrice ){
							sb.append(" ou ");
						}
						
						if( hasAnyRentPrice ){
							sb.append(String.format("%s/j", 
									hasSpecialOfferRentalPrice?
											specialOfferRentalPrice:
											rentalPrice
									));
						}
						sb.append("</span>\n");
	
						if( hasAnySpecialPrice ){
							sb.append("&nbsp;<img src='img/promo.png' align='absmiddle' />");
						}
					}
					
					sb.append("</td>\n");
					++i;
					
				} else {
					// no more article, complete the row
					for(; i < NB_COL; ++i){
						sb.append("<td />\n");
					}
					break;
				}
			}
			
			sb.append("</tr>\n");
			sb.append("</table>\n");
			sb.append("</div>\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Génère les pages détaillées des articles.
	 */
	private static void generateArticles(final File baseDir, final Models models, final String menu, final String footer) throws IOException {
		for (Article article : models.getArticles()) {
			String template = "/evdara/tentation/templates/article.html";
			Map<String, String> map = new HashMap<>();
			map.put("menu", menu);
			map.put("footer", footer);
			map.put("title", escapeHtml(generateArticleName(article)));
			map.put("picture", generateArticlePictureFragment(article));
			map.put("reference", generateArticleReferenceFragment(article));
			map.put("brand", generateArticleBrandFragment(article));
			map.put("age", generateArticleAgeFragment(article));
			map.put("size", generateArticleSizeFragment(article));
			map.put("scale", generateArticleScaleFragment(article));
			map.put("price", generateArticlePriceFragment(article));
			map.put("description", generateArticleDescriptionFragment(article));
			
			String articleUrl = generateArticleUrl(article);
			templatize(template, map, new File(baseDir, articleUrl + ".html"));			
		}
	}

	/**
	 * Image de l'article (moyenne).
	 */
	private static String generateArticlePictureFragment(Article article) {
		return String.format("<img src='%s' alt='%s' border='0' />",
				generateImgUrl(article.pictureFile, "medium"),
				escapeHtml(generateArticleName(article))
			);
	}
	
	/**
	 * La référence de l'article (facultative).
	 * Si elle n'est pas renseignée, elle n'est pas affichée.
	 */
	private static String generateArticleReferenceFragment(Article article) {
		if( Util.empty(article.reference) ){
			return "";
		}
		return String.format("<li><p>Référence</p>%s</li>", escapeHtml(article.reference));
	}
	
	/**
	 * La marque de l'article (facultative).
	 * Si elle n'est pas renseignée, elle n'est pas affichée.
	 */
	private static String generateArticleBrandFragment(Article article) {
		if( Util.empty(article.brand) ){
			return "";
		}
		return String.format("<li><p>Marque</p>%s</li>", escapeHtml(article.brand));
	}
	
	/**
	 * L'échelle de l'article (facultatif).
	 * Si la ligne "Echelle" n'est pas définie, elle ne doit tout simplement pas
	 * apparaître dans le code HTML généré.
	 */
	private static String generateArticleScaleFragment(Article article) {
		if( Util.empty(article.scale) ){
			return "";
		}
		return String.format("<li><p>Echelle</p>%s</li>", escapeHtml(article.scale));
	}
	
	/**
	 * Le tarif (la fiche Tarif peut contenir les cas suivants) :
	 * 		- A l'achat
	 * 		- Mis en promotion à l'achat
	 * 		- A la location
	 * 		- Mis en promotion à la location
	 * Le prix barré n'apparaît que si le prix normal et le prix en promotion sont tous deux définis.
	 * Si la fiche technique Tarif est vide, cela veut dire "nous consulter" :
	 * <li><p>Tarif</p><a href='contact.html'>nous consulter</a></li>
	 */
	private static String generateArticlePriceFragment(Article article) {
		boolean hasPrice = (article.price != null);
		boolean hasSpecialOfferPrice = (article.specialOfferPrice != null);
		boolean hasRentalPrice = (article.rentalPrice != null);
		boolean hasSpecialOfferRentalPrice = (article.specialOfferRentalPrice != null);
		
		boolean canBeSold = hasPrice || hasSpecialOfferPrice;
		boolean canBeRent = hasRentalPrice || hasSpecialOfferRentalPrice;
		
		String currentPrice = hasSpecialOfferPrice ?
				generatePrice(article.specialOfferPrice) :
				generatePrice(article.price) ;
		String currentRentalPrice = hasSpecialOfferRentalPrice ?
				generatePrice(article.specialOfferRentalPrice) :
				generatePrice(article.rentalPrice);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<li><p>Tarif</p>");
		
		// CAS 5 - no price for sell or rent
		if( !canBeSold && !canBeRent ){
			sb.append("<a href='contact.html'>nous consulter</a>");
		}
		
		// CAS 1 - only available to sell
		if( canBeSold && !canBeRent ){
			// CAS 1.1 - only sell, has promo
			if( hasPrice && hasSpecialOfferPrice ){
				sb.append(String.format("<s>%s</s>&nbsp;%s&nbsp;<img src='img/promo.png' align='absmiddle' />",
						generatePrice(article.price), generatePrice(article.specialOfferPrice)));
			}
			
			// CAS 1.2 - only sell, has no promo
			else if( hasPrice && !hasSpecialOfferPrice ){
				sb.append(String.format("%s", generatePrice(article.price)));
			}
			
			// CAS 1.3 - only sell, has no price but promo
			else if( !hasPrice && hasSpecialOfferPrice ){
				sb.append(String.format("%s&nbsp;<img src='img/promo.png' align='absmiddle' />", 
						generatePrice(article.specialOfferPrice)));
			}

			else throw new AssertionError("not reached"); // cas exclus par les logiques d'accessibilités
		}
		
		// CAS 2 - only available to rent
		if( !canBeSold && canBeRent ){
			// CAS 2.1 - only rent, has promo
			if( hasRentalPrice && hasSpecialOfferRentalPrice ){
				sb.append(String.format("en location uniquement : <s>%s</s>&nbsp;%s par jour&nbsp;<img src='img/promo.png' align='absmiddle' />",
						generatePrice(article.rentalPrice), generatePrice(article.specialOfferRentalPrice)));
			}

			// CAS 2.2 - only rent, has no promo
			else if( hasRentalPrice && !hasSpecialOfferRentalPrice ){
				sb.append(String.format("en location uniquement : %s par jour", generatePrice(article.rentalPrice)));
			}

			// CAS 2.3 - only rent, has promo, has no price
			else if( !hasRentalPrice && hasSpecialOfferRentalPrice ){
				sb.append(String.format("en location uniquement : %s par jour&nbsp;<img src='img/promo.png' align='absmiddle' />",
						generatePrice(article.specialOfferRentalPrice)));
			}
			else throw new AssertionError("not reached"); // cas exclus par les logiques d'accessibilités
		}
		
		// CAS 3 - available both to buy and to rent
		if( canBeSold && canBeRent ){
			sb.append("<ul>"); // on ouvre la liste des prix
	
			// CAS 3.1.1 - has price and promo to buy
			if( hasPrice && hasSpecialOfferPrice ){
				sb.append(String.format("<li>à l'achat : <s>%s</s>&nbsp;%s&nbsp;<img src='img/promo.png' align='absmiddle' /></li>",
						generatePrice(article.price), generatePrice(article.specialOfferPrice)));
			}

			// CAS 3.1.2 - has price but no promo to buy
			else if( hasPrice && !hasSpecialOfferPrice ){
				sb.append(String.format("<li>à l'achat : %s</li>", generatePrice(article.price)));
			}

			// CAS 3.1.3 - has no price but has promo to buy
			else if( !hasPrice && hasSpecialOfferPrice ){
				sb.append(String.format("<li>à l'achat : %s&nbsp;<img src='img/promo.png' align='absmiddle' /></li>", 
						generatePrice(article.specialOfferPrice)));
			}
			else throw new AssertionError("not reached"); // cas exclus par les logiques d'accessibilités
			
			// CAS 3.2.1 - has price and promo to rent
			if( hasRentalPrice && hasSpecialOfferRentalPrice ){
				sb.append(String.format("<li>en location : <s>%s</s>&nbsp;%s par jour&nbsp;<img src='img/promo.png' align='absmiddle' /></li>",
						generatePrice(article.rentalPrice), generatePrice(article.specialOfferRentalPrice)));
			}

			// CAS 3.2.2 - has price but not promo to rent
			else if( hasRentalPrice && !hasSpecialOfferRentalPrice ){
				sb.append(String.format("<li>en location : %s par jour</li>", generatePrice(article.rentalPrice)));
			}

			// CAS 3.2.3 - has promo but no price to rent
			else if( !hasRentalPrice && hasSpecialOfferRentalPrice ){
				sb.append(String.format("<li>en location : %s par jour&nbsp;<img src='img/promo.png' align='absmiddle' /></li>",
						generatePrice(article.specialOfferRentalPrice)));
			}
			else throw new AssertionError("not reached"); // cas exclus par les logiques d'accessibilités
			
			sb.append("</ul>");
		}
		
		
		sb.append("</li>");
		return sb.toString();
	}
	
	/**
	 * L'age étant facultatif, 
	 * donc si la ligne "Age" n'est pas définie, 
	 * elle ne doit pas s'afficher dans le master. 
	 * Par exemple, si elle n'est pas définie, 
	 * la ligne suivante ne doit pas apparaître du tout dans le code HTML généré : 
	 * 		<li><p>Age</p>A partir de 6 ans</li>
	 */
	private static String generateArticleAgeFragment(Article article) {
		// Without ageMin no age line is shown, even if ageMax is set. Without ageMax the text
		// reads "A partir de ...".
		if( article.ageMin == null ){
			return "";
		}
		return String.format("<li><p>Age</p>%s</li>", generateAge(article.ageMin, article.ageMax));
	}
	
	/**
	 * Description de l'article.
	 */
	private static String generateArticleDescriptionFragment(Article article) {
		return String.format("<p>%s</p>", escapeHtml(article.description));
	}
	
	/**
	 * Les tailles de l'article (facultatives).
	 * Cas divers :
	 * 		- Une seule taille cochée : <li><p>Tailles</p>1 an</li>
	 * 		- Plusieurs tailles cochées : <li><p>Tailles</p>1 an, 10 ans, 12 ans</li>
	 * 		- Aucune taille cochée : rien, puisqu'il s'agit d'une ligne facultative
	 */
	private static String generateArticleSizeFragment(Article article) {
		if( article.costumeSizes.isEmpty() ){
			return "";
		}
		return String.format("<li><p>Tailles</p>%s</li>", generateSize(article.costumeSizes));
	}

	private static String generateAge(Age ageMin, Age ageMax) {
		if( ageMax == null ){
			return String.format("A partir de %s", generateSingleAge(ageMin));
		}
		
		return String.format("De %s à %s", generateSingleAge(ageMin), generateSingleAge(ageMax));
	}

	private static String generateSingleAge(Age age) {
		switch( age.unit ){
		case MONTH:
			return String.format("%d mois", age.value);
		case YEAR:
			// Only a value of 1 takes the singular "an". Months never change form.
			return age.value == 1 ? "1 an" : String.format("%d ans", age.value);
		default: throw new AssertionError("unreachable");
		}
	}
	
	private static String generateSize(List<CostumeSize> costumeSizes) {
		List<String> sizes = new ArrayList<>(costumeSizes.size());
		for( CostumeSize size : costumeSizes ){
			switch( size ){
			case A0:sizes.add("6 mois");break;
			case A1:sizes.add("1 an");break;
			case A2:sizes.add("2 ans");break;
			case A4:sizes.add("4 ans");break;
			case A5:sizes.add("5 ans");break;
			case A6:sizes.add("6 ans");break;
			case A7:sizes.add("7 ans");break;
			case A8:sizes.add("8 ans");break;
			case A10:sizes.add("10 ans");break;
			case A12:sizes.add("12 ans");break;
			// Sizes without a label above are shown by their enum name.
			default:
				sizes.add(size.toString());
			}
		}
		return Util.join(sizes, ", ");
	}

	/**
	 * <code>
	 * <div id='header_nav'>
		<ul id='menu'>
			<li><a href="#">Catégorie 1</a>
				<ul>
					<li><a href="declinaison.html">Déclinaison</a></li>
				</ul>
			</li>
			...
		</ul>
	</div>
	 * </code>
	 */
	private static String generateMenuFragment(final Models models) {
		final StringBuilder sb = new StringBuilder();
		models.getCategoriesModel().traversePrefix(new CategoriesModel.CategoryVisitor() {
			public void preVisitRoot(Category c) {
				sb.append("<div id='header_nav'>");
				sb.append("<ul id='menu'>");
			}
			// Nodes open an li and a ul that postVisitNode closes. The markup only nests correctly
			// if post visits follow the children of each node.
			public void preVisitNode(Category c, int level) {
				sb.append("<li>");
				sb.append(String.format("<a href='#'>%s</a>", escapeHtml(c.menuName)));
				sb.append("<ul>");
			}
			public void preVisitLeaf(Category c, int level) {
				String url = createCategoryUrl(c, models);
				sb.append(String.format("<li><a href='%s.html'>%s</a></li>", url, escapeHtml(c.menuName)));
			}
			public void postVisitRoot(Category c) {
				sb.append("</ul>");
				sb.append("</div>");
			}
			public void postVisitNode(Category c, int level) {
				sb.append("</ul>");
				sb.append("</li>");
			}
			public void postVisitLeaf(Category c, int level) {}
		});
		
		return sb.toString();
	}
	
	/**
	 * <div id='footer_nav' />
	 */
	private static String generateFooterFragment(Models models) {
		return "<div id='footer_nav' />";
	}
	

	/**
	 *  Page dédiée au contact.
	 */
	private static void generateContacts(File baseDirFile, String menu, String footer) throws IOException {
		String template = "/evdara/tentation/templates/contact.html";
		Map<String, String> map = new HashMap<>();
		map.put("menu", menu);
		map.put("footer", footer);
		templatize(template, map, new File(baseDirFile, "contact.html"));
	}

	/**
	 * Echappement des caractères spéciaux.
	 */
	private static String escapeHtml(String str) {
		// A null input gives an empty string. Both quote kinds are escaped because generated
		// attributes use single quotes.
		if( str == null ){
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		for( char c : str.toCharArray() ){
			switch( c ){
			case '<':  sb.append("&lt;"); continue;
			case '>':  sb.append("&gt;"); continue;
			case '&':  sb.append("&amp;"); continue;
			case '\'': sb.append("&apos;"); continue;
			case '"':  sb.append("&quot;"); continue;
			}
			sb.append(c);
		}
		
		return sb.toString();
	}
	
	/**
	 * Identifiant utilisable dans une url.
	 * La chaine résultat n'est composée que des caractères suivants :
	 * 		- lettres non accentuées
	 * 		- chiffres décimaux
	 * 		- tiret (-)
	 */
	private static String urlIdentifier(String str) {
		StringBuilder sb = new StringBuilder();
		for( char c : str.toCharArray() ){
			c = Util.convertToSimpleChar(c);
			
			boolean isAsciiLower = c>='a' && c<='z';
			boolean isAsciiUpper = c>='A' && c<='Z';
			boolean isDigit = c>='0' && c<='9';
			if( !(isAsciiLower || isAsciiUpper || isDigit) )
				sb.append('-');
			else
				sb.append(c);
		}
		
		// Every char outside a-z, A-Z and 0-9 becomes '-'. Runs of '-' are then collapsed and
		// trimmed, e.g. "Robe  (bal)" gives "Robe-bal". An input with no letter or digit yields
		// "empty".
		return removeDuplicateAndTrimSeparator(sb.toString(), '-');
	}
	private static final Pattern DASH_PATTERN = Pattern.compile("-"); // pour éliminer les doublons de -
	private static String removeDuplicateAndTrimSeparator(String str, char separator) {
		String[] split = DASH_PATTERN.split(str);
		List<String> list = new ArrayList<>(Arrays.asList(split));
		// Empty pieces come from leading or doubled separators. Removing them collapses runs and
		// trims both ends.
		list.removeAll(Collections.singleton(""));
		if( list.isEmpty() ){
			return "empty";
		}
		return Util.join(list, Character.toString(separator));
	}
	
	/**
	 * Création de l'url d'une catégorie.
	 */
	private static String createCategoryUrl(Category c, Models models) {
		// Menu links and category file names both come from this method, so the two always match.
		Category[] path = models.getCategoriesModel().path(c);
		
		List<String> menuNames = new ArrayList<>(path.length);
		for( Category cat : path ){
			menuNames.add(cat.menuName);
		}
		
		// The first element of the path never appears in the URL. The path must hold at least one
		// element, or remove(0) throws.
		menuNames.remove(0); // le premier element ne devrait jamais être prit en compte
		
		String joined = Util.join(menuNames, "-");
		return urlIdentifier(joined);
	}
	
	/**
	 * Génère un nom d'image à partir d'un autre fichier image
	 * 
	 * @param modelPath chemin vers une image de l'ordinateur ou chemin relatif
	 * @param prefix préfixe de l'image à générer (e.g. small, medium)
	 * @return le chemin relatif "img/prefix-hash-nom-de-fichier-de-model.extension",
	 * 		le hash du chemin distinguant deux images de même nom dans deux répertoires
	 * 		(sans image : "img/prefix-noimage.png")
	 */
	private static String generateImgUrl(String modelPath, String prefix) {
		// A missing source path maps to a fixed placeholder per prefix, e.g.
		// "img/small-noimage.png".
		if( Util.empty(modelPath) ){
			return String.format("img/%s-noimage.png", prefix);
		}
		// Each dot-separated piece is reduced to its last path component, then sanitised. The dots
		// themselves are kept, so the extension survives. Example: "/photos/robe.rouge.jpg" gives
		// "robe.rouge.jpg".
		String[] splitOnDots = modelPath.split("\\.");
		for( int i=0; i<splitOnDots.length; ++i ){
			splitOnDots[i] = urlIdentifier(new File(splitOnDots[i]).getName()); // sane file name
		}
		
		String saneModelPath = Util.join(Arrays.asList(splitOnDots), ".");
		
		// The hash of the full original path keeps same-named images from different folders apart.
		// %x of a negative hash prints its 32-bit two's complement, e.g. -1 becomes ffffffff.
		return String.format("img/%s-%x-%s", prefix, modelPath.hashCode(), saneModelPath);
	}
	
	/**
	 * L'url d'un article, préfixée par son identifiant.
	 */
	private static String generateArticleUrl(Article article) {
		// Same fallback order as generateArticleName: name, then reference, then a fixed label.
		String name = Util.empty(article.name) ?
				(Util.empty(article.reference) ?
						"article sans nom" :
						article.reference) :
				article.name;
		// The id prefix keeps articles with the same name from sharing a file. Example: id 42,
		// name "Robe de bal" gives "42-Robe-de-bal".
		return String.format("%d-%s", article.id, urlIdentifier(name));
	}

	/**
	 * Génère un prix en fragment html.
	 * @param price doit être en centimes d'euros
	 * @return une version string du prix s'exprimant en euros
	 * 	 (e.g. 123&nbsp;€, 12,30&nbsp;€, 9,99&nbsp;€)
	 */
	private static String generatePrice(Integer price) {
		if( price == null ){
			return "";
		}
		
		// Amounts are in cents. Example: 1230 gives "12,30&nbsp;€", 12300 gives "123&nbsp;€", 999
		// gives "9,99&nbsp;€". null gives an empty string.
		int euros = price / 100;
		int cents = price % 100;
		if( cents == 0 )
			return String.format("%d&nbsp;€", euros);
		else
			return String.format("%d,%02d&nbsp;€", euros, cents);
	}

	
	private static String generateArticleName(Article article){
		if( !Util.empty(article.name) ){
			return article.name;
		}
		if( !Util.empty(article.reference) ){
			return article.reference;
		}
		return "Article sans nom";
	}

	private static void generateImgs(final File baseDirFile, final Models models) throws IOException {
		// Failures are collected so that every image is attempted. The report lists at most 15
		// messages: with 20 failures it shows 15 lines and then "...et 5 erreurs
		// supplémentaires.".
		final List<IOException> exceptions = new ArrayList<>();
		models.getCategoriesModel().traversePrefix(new CategoriesModel.CategoryVisitor() {
			public void preVisitRoot(Category c) {}
			// Banners are resized for nodes and leaves; the root's banner is never processed.
			public void preVisitNode(Category c, int level) {
				try {
					if( c.bannerImg != null )
						resizeImageAndRename(baseDirFile, c.bannerImg, BANNER_SIZE, "banner");
				} catch(IOException ex){
					exceptions.add(ex);
				}
			}
			public void preVisitLeaf(Category c, int level) {
				try {
					if( c.bannerImg != null )
						resizeImageAndRename(baseDirFile, c.bannerImg, BANNER_SIZE, "banner");
				} catch(IOException ex){
					exceptions.add(ex);
				}
			}
			public void postVisitRoot(Category c) {}
			public void postVisitNode(Category c, int level) {}
			public void postVisitLeaf(Category c, int level) {}
		});
		for( Article article : models.getArticles() ){
			try {
				String pictureFile = article.pictureFile;
				if( pictureFile != null ){
					resizeImageAndRename(baseDirFile, pictureFile, PREVIEW_ARTICLE_SIZE, "small");
					resizeImageAndRename(baseDirFile, pictureFile, ARTICLE_SIZE, "medium");
				}
				
			} catch(IOException ex){
				exceptions.add(ex);
			}
		}
		
		if( !exceptions.isEmpty() ){
			StringBuilder sb = new StringBuilder();
			final int MAX_ERRS = 15;
			int n=1;
			for( IOException e : exceptions ){
				if(n>MAX_ERRS){
					sb.append(String.format("...et %s erreurs supplémentaires.", exceptions.size()-MAX_ERRS));
					break;
				}
				sb.append(e.getMessage()).append("\n");
				++n;
			}
			throw new IOException(sb.toString());
		}
	}
	
	private static void resizeImageAndRename(File baseDir, String file, int maxSize, String suffix) throws IOException {
		File origin = new File(file);
		// A missing source file fails here, before any decoding is tried.
		if( !origin.isFile() ){
			throw new IOException(String.format("fichier %s inexistant", file));
		}
		// The destination name comes from generateImgUrl, the same call the page fragments use, so
		// img src values and written files always match.
		File dest = new File(baseDir, generateImgUrl(file, suffix));
		// Within one run the directory has been emptied first, so an existing file here means the
		// same source path was already written with this prefix, e.g. a picture shared by two
		// articles.
		if( !dest.exists() ){
			resizeImage(origin, dest, maxSize);
		}
	}

	private static void resizeImage(File from, File dest, int maxSize) throws IOException {
		BufferedImage originImg;
		
		try {
			originImg = ImageIO.read(from);
		} catch(IOException e){
			throw new IOException(String.format("%s (%s)", e.getMessage(), from.getPath()), e);
		}
		
		// ImageIO.read returns null when no installed reader can decode the file.
		if( originImg == null ){
			throw new IOException(String.format("fichier d'image %s inexistant", from));
		}

		int wOrigin = originImg.getWidth();
		int hOrigin = originImg.getHeight();
		int maxOrigin = Math.max(wOrigin, hOrigin);
		
		// Only the longer side is bounded, keeping the aspect ratio. Example: 1200x600 with
		// maxSize 300 gives factor 0.25 and 300x150. Casts truncate, so 301x100 gives 300x99.
		if( maxOrigin > maxSize ){
			double factor = (double)maxSize / maxOrigin;
			int wDest = (int)(wOrigin * factor);
			int hDest = (int)(hOrigin * factor);
			
			BufferedImage destImg = Util.getScaledInstance(originImg, wDest, hDest, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
			ImageIO.write(destImg, extractFormatName(from), dest);
			
		} else {
			// Images already within maxSize are copied byte for byte, so extractFormatName is only
			// needed when resizing.
			copyFile(from, dest);
		}
	}
	
	/**
	 * Extraction du format d'image pour assurer la compatibilité de format lors de l'écriture.
	 */
	private static String extractFormatName(File file) throws IOException {
		String lowercase = file.getName().toLowerCase();
		if( lowercase.endsWith(".png") ){
			return "png";
		} else if( lowercase.endsWith(".gif") ){
			return "gif";
		} else if( lowercase.endsWith(".jpg") || lowercase.endsWith(".jpeg") ){
			return "jpg";
		} else {
			throw new IOException("unsuitable image file format for file " + file);
		}
	}
}
