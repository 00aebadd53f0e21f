/*
 * Heuristics for personal names held as one space-separated string: sexo guesses sex from the
 * first word, capitalize and normalize fix letter case, first, last and family pick words out, and
 * compress shortens a name to a length limit. All methods are static. The only shared state is the
 * feminine-name table, built once when the class loads and only read afterwards. sexo depends on
 * that table, and isFeminino, isMasculino and isDesconhecido depend on sexo. main joins its
 * arguments, normalizes them and prints the parts.
 */
package pt.opensoft.util;

import java.util.Hashtable;
import java.util.List;

public class Name {

  /**
   * Lower-case first names treated as feminine although none of them ends in 'a', the letter sexo
   * otherwise relies on. Key and value are the same string, and only containsKey is used.
   */
  protected static final Hashtable femininos = loadFemininos();
  /**
   * sexo returns DESCONHECIDO only for a null or blank name; every other name gets FEMININO or
   * MASCULINO.
   */
  public final static char DESCONHECIDO = 'D';
  public final static char FEMININO = 'F';
  public final static char MASCULINO = 'M';

  protected static Hashtable loadFemininos() {
    Hashtable fem = new Hashtable();

    fem.put("adelaide", "adelaide");
    fem.put("alice", "alice");
    fem.put("assuncao", "assuncao");
    fem.put("beatriz", "beatriz");
    fem.put("carmen", "carmen");
    fem.put("conceicao", "conceicao");
    fem.put("dulce", "dulce");
    fem.put("elizabete", "elizabete");
    fem.put("eunice", "eunice");
    fem.put("florisel", "florisel");
    fem.put("gertrudes", "gertrudes");
    fem.put("gestrudes", "gestrudes");
    fem.put("graciete", "graciete");
    fem.put("ines", "ines");
    fem.put("irene", "irene");
    fem.put("isabel", "isabel");
    fem.put("ivone", "ivone");
    fem.put("leonor", "leonor");
    fem.put("lurdes", "lurdes");
    fem.put("lourdes", "lourdes");
    fem.put("matilde", "matilde");
    fem.put("raquel", "raquel");
    fem.put("rosario", "rosario");
    fem.put("rute", "rute");
    fem.put("salete", "salete");
    fem.put("salome", "salome");
    fem.put("sarah", "sarah");
    fem.put("simone", "simone");
    fem.put("susan", "susan");
    fem.put("violante", "violante");
    fem.put("valdete", "valdete");

    return fem;
  }

  public static boolean isDesconhecido(String nome) {
    return (sexo(nome) == DESCONHECIDO);
  }

  public static boolean isFeminino(String nome) {
    return (sexo(nome) == FEMININO);
  }

  public static boolean isMasculino(String nome) {
    return (sexo(nome) == MASCULINO);
  }

  public static char sexo(String nome) {
    if (nome == null) {
      return DESCONHECIDO;
    }

    nome = nome.trim();
    if (nome.length() == 0) {
      return DESCONHECIDO;
    }

    // Only the first word is judged. "  Isabel Costa " is trimmed and gives "isabel", which is in
    // the table, so F. "Marta" is not in the table but ends in 'a', so F. "Joao" ends in 'o', so
    // M.
    int pos = nome.indexOf(' ');
    String primeiro = (pos == -1) ? nome.toLowerCase() : nome.substring(0, pos).toLowerCase();

    primeiro = StringUtil.normalize(primeiro);

    if (femininos.containsKey(primeiro)) {
      return FEMININO;
    }

    char last = primeiro.charAt(primeiro.length() - 1);
    if (last == 'a') {
      return FEMININO;
    }

    return MASCULINO;
  }

  /**
   *  Capitalizes names. Puts a capital letter at the beginning of the name and after
   *  each space, '.', '-' or apostrophe.
   *  All the other letters will be turned to lowercase.
   *
   *@param  name    the string to be capitalized
   *@return         string
   */
  public static String capitalize(String name) {
    if (name == null) {
      return null;
    }
    if (name.length() == 0) {
      return name;
    }

    // For example, "ANA D'ORNELAS-SILVA" becomes "Ana D'Ornelas-Silva"; characters with no case,
    // such as digits, pass through unchanged.
    StringBuffer newName = new StringBuffer();
    newName.append(Character.toUpperCase(name.charAt(0)));

    for (int i = 1; i < name.length(); i++) {
      char charCur = name.charAt(i);
      char charPos = name.charAt(i - 1);
      if (charPos == ' ') {
        newName.append(Character.toUpperCase(charCur));
        continue;
      }
      if (charPos == '.') {
        newName.append(Character.toUpperCase(charCur));
        continue;
      }
      if (charPos == '-') {
        newName.append(Character.toUpperCase(charCur));
        continue;
      }
      if (charPos == '\'') {
        newName.append(Character.toUpperCase(charCur));
        continue;
      }

      newName.append(Character.toLowerCase(charCur));
    }

    return newName.toString();
  }

  public static String normalize(String nome) {
    nome = StringUtil.trim(nome);
    nome = capitalize(nome);

    // After trimming and capitalizing, connecting particles go back to lower case and the listed
    // Roman numerals to upper case. Each pattern has a space on both sides, so only whole words in
    // the middle are changed: "Joao Dos Santos" becomes "Joao dos Santos", while "Dora" and the
    // first word are untouched.
    nome = StringUtil.replace(nome, " A ", " a ");
    nome = StringUtil.replace(nome, " As ", " as ");
    nome = StringUtil.replace(nome, " O ", " o ");
    nome = StringUtil.replace(nome, " Os ", " os ");
    nome = StringUtil.replace(nome, " E ", " e ");
    nome = StringUtil.replace(nome, " Y ", " y ");

    nome = StringUtil.replace(nome, " De ", " de ");
    nome = StringUtil.replace(nome, " Do ", " do ");
    nome = StringUtil.replace(nome, " Dos ", " dos ");
    nome = StringUtil.replace(nome, " Da ", " da ");
    nome = StringUtil.replace(nome, " Das ", " das ");

    nome = StringUtil.replace(nome, " Ii ", " II ");
    nome = StringUtil.replace(nome, " Iii ", " III ");
    nome = StringUtil.replace(nome, " Iv ", " IV ");
    nome = StringUtil.replace(nome, " Vi ", " VI ");
    nome = StringUtil.replace(nome, " Vii ", " VII ");
    nome = StringUtil.replace(nome, " Viii ", " VIII ");
    nome = StringUtil.replace(nome, " Ix ", " IX ");
    nome = StringUtil.replace(nome, " Xi ", " XI ");

    nome = StringUtil.replace(nome, " Xii ", " XII ");
    nome = StringUtil.replace(nome, " Xiii ", " XIII ");
    nome = StringUtil.replace(nome, " Xiv ", " XIV ");
    nome = StringUtil.replace(nome, " Xvi ", " XVI ");
    nome = StringUtil.replace(nome, " Xvii ", " XVII ");
    nome = StringUtil.replace(nome, " Xviii ", " XVIII ");
    nome = StringUtil.replace(nome, " Xix ", " XIX ");
    nome = StringUtil.replace(nome, " Xxi ", " XXI ");

    nome = StringUtil.replace(nome, " Xxii ", " XXII ");
    nome = StringUtil.replace(nome, " Xxiii ", " XXIII ");

    return nome;
  }

  /**
   * Text before the first space, trimmed: "Ana Maria Sousa" gives "Ana". A single word is returned
   * trimmed, and a null name stays null.
   */
  public static String first(String name) {

    if (name == null) {
      return null;
    }
    if (name.trim().equals("")) {
      return "";
    }

    int index = name.indexOf(" ");
    if (index == -1) {
      return name.trim();
    }

    String first = name.substring(0, index);

    return first.trim();
  }

  /**
   * Last two words: for "Ana Maria Sousa Costa" it finds the last space, then the one before it,
   * and returns "Sousa Costa". With "Ana Sousa" the second search returns -1 and only "Sousa"
   * comes back. A single word gives "".
   */
  public static String family(String name) {

    if (name == null) {
      return null;
    }
    if (name.trim().equals("")) {
      return "";
    }

    int index = name.lastIndexOf(" ");
    if (index == -1) {
      return "";
    }

    String family = name.substring(index + 1);
    index = name.lastIndexOf(" ", index - 1);
    if (index == -1) {
      return family.trim();
    }

    family = name.substring(index + 1);

    return family.trim();
  }

  /**
   * Text after the last space, so "Ana Maria Sousa" gives "Sousa" and a name without spaces gives
   * "".
   */
  public static String last(String name) {

    if (name == null) {
      return null;
    }
    if (name.trim().equals("")) {
      return "";
    }

    int index = name.lastIndexOf(" ");
    if (index == -1) {
      return "";
    }

    String last = name.substring(index + 1);
    return last.trim();
  }

  /**
   * compress never cuts middle words of this length or shorter, such as "da" or "dos", to an
   * initial.
   */
  private final static int ARTICLE_MAX_SIZE = 3;

  /**
   *  Compress a name to a maximum length. Keeps first and last names.
   *    Reduces middle names to initial, then drops them. If still not small enough,
   *    reduces the first name to initial, otherwise keeps only the last name.
   *
   * @param name String with the name to compress
   * @param maxLength maximum size for resulting name, must be greater than ZERO (>0)
   * @return String with the reduced name
   * @exception IllegalArgumentException maxLength is ZERO or less.
   */
  public static String compress(String name, int maxLength) {
    if (maxLength <= 0) {
      throw new IllegalArgumentException("maxLength should be > 0, was: " + maxLength);
    }
    if (name.length() <= maxLength) {
      return name;
    }

    String separator = " ";
    // A single word has nothing to drop, so it is simply cut: "Bartolomeu" with maxLength 5 gives
    // "Barto".
    if (name.indexOf(separator) == -1) {
      return name.substring(0, maxLength);
    }

    // The stages run in order, and each returns as soon as the words joined by single spaces fit.
    // First, middle words longer than three characters become initials, left to right. Then middle
    // words are dropped, starting at index 1. Then the first name becomes an initial. Finally only
    // the last word remains. With maxLength 15, "Ana Maria Sousa Costa" (21) becomes "Ana M Sousa
    // Costa" (17), then "Ana M S Costa" (13), which is returned.
    List subnames = ListUtil.toList(name, separator);
    int size = subnames.size();

    // Indices run from 1 to size-2, so the first and last words are never shortened in this stage.
    for (int i = 1; i < size - 1; i++) {

      if (StringUtil.length(subnames, separator) <= maxLength) {
        break;
      }

      String subname = (String) subnames.get(i);
      if (subname.length() > ARTICLE_MAX_SIZE) {
        subnames.set(i, subname.substring(0, 1));
      }
    }
    if (StringUtil.length(subnames, separator) <= maxLength) {
      return ListUtil.toString(subnames, separator);
    }

    // remove(1) always takes the leftmost remaining middle word and stops at two words: with
    // maxLength 9, "Ana M S Costa" becomes "Ana S Costa" (11), then "Ana Costa" (9).
    while (subnames.size() > 2) {
      if (StringUtil.length(subnames, separator) <= maxLength) {
        break;
      }
      subnames.remove(1);
    }
    if (StringUtil.length(subnames, separator) <= maxLength) {
      return ListUtil.toString(subnames, separator);
    }

    // With maxLength 7, "Ana Costa" becomes "A Costa" (7).
    String firstName = (String) subnames.get(0);
    subnames.set(0, firstName.substring(0, 1));

    if (StringUtil.length(subnames, separator) <= maxLength) {
      return ListUtil.toString(subnames, separator);
    }

    // After this removal the list holds only the last name, which is cut to maxLength if it is
    // still too long.
    subnames.remove(0);
    String lastName = (String) subnames.get(0);

    if (lastName.length() <= maxLength) {
      return lastName;
    }

    return lastName.substring(0, Math.min(maxLength, lastName.length()));
  }

  /**
   * Joins the arguments with single spaces, so "ana DA silva" given as three arguments is
   * normalized to "Ana da Silva" before first, last and family are printed.
   */
  public static void main(String args[]) throws Exception {

    StringBuffer nomeBuf = new StringBuffer("");
    for (int i = 0; i < args.length; i++) {
      if (i != 0) {
        nomeBuf.append(' ');
      }
      nomeBuf.append(args[i]);
    }

    String nome = normalize(nomeBuf.toString());

    System.out.println("Name       : " + nome);
    System.out.println("Primeiro   : " + first(nome));
    System.out.println("Ultimo     : " + last(nome));
    System.out.println("Apelido    : " + family(nome));

  }
}
