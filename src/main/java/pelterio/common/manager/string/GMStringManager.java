package pelterio.common.manager.string;

public class GMStringManager {

	// Attributs --------------------------
	private static GMStringManager INSTANCE = null;

	public static GMStringManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GMStringManager();
		}

		return INSTANCE;
	}

	// Remplace toutes les occurrences de str par newStr
	public String replaceCharacter(String fullText, String str, String newStr) {
		Integer pos = 0;
		final int sizeStr = str.length();
		final int sizeNewStr = newStr.length();

		while (pos < fullText.length()) {
			pos = fullText.indexOf(str, pos);
			if (pos == -1) {
				break;
			}

			fullText = fullText.substring(0, pos) + newStr + fullText.substring(pos + sizeStr, fullText.length());

			// Skips past the inserted text, so a newStr that contains str is not replaced again.
			// For example, "ab" with "a"→"aa" gives "aab".
			pos = pos + sizeNewStr;
		}

		return fullText;
	}

	// Compte le nombre de character str dans le format String fullText
	public Integer countCharacters(String fullText, String str) {
		Integer count = 0;
		int pos = fullText.indexOf(str);

		// Appel recursive avec substring
		// Tant que l'occurence de la string est trouvee
		if (pos != -1) {
			count++;
			// Resumes one character after the match, so overlapping occurrences are counted: "aaa"
			// with "aa" gives 2.
			count += this.countCharacters(fullText.substring(pos + 1), str);
		}

		return count;
	}

	// Met la 1ere lettre d'un mot en majuscule
	public String setFirstLetterAsCapital(String text) {
		if (text != null) {
			// Text of two characters or fewer is fully uppercased: "ab" gives "AB".
			if (text.length() > 2) {
				text = text.substring(0, 1).toUpperCase() + text.substring(1);
			} else {
				text = text.toUpperCase();
			}
		}

		return text;
	}

	// Compare deux mots et renvoie le morceau commun des premiers caracteres
	// ex : ABCDEF; ABCDFF => ABC
	public String getCommonFirstCharacters(String str1, String str2) {
		StringBuilder result = new StringBuilder();

		if ((str1 != null) && (str2 != null)) {
			final int size = str1.length();
			final int size2 = str2.length();

			int loop_size = size2;
			if (size <= size2) {
				loop_size = size;
			}

			char caracteres1, caracteres2;

			for (int i = 0; i < loop_size; i++) {
				caracteres1 = str1.charAt(i);
				caracteres2 = str2.charAt(i);
				if (caracteres1 == caracteres2) {
					result.append(caracteres1);
				} else {
					break;
				}
			}
		}

		// Returns null rather than an empty string when either input is null or the first
		// characters differ.
		if (result.length() > 0) {
			return result.toString();
		}

		return null;
	}

	public Boolean containsNumber(String text) {
		// Only ASCII digits count. Since . stops at line breaks, multi-line text does not match.
		return text.matches(".*[0-9].*");
	}

	public Boolean containsLowercaseLetter(String text) {
		return text.matches(".*[a-z].*");
	}

	public Boolean containsCapitalLetter(String text) {
		return text.matches(".*[A-Z].*");
	}

	public Boolean containsCharacters(String text, String[] keywords) {
		Boolean contains = false;

		for (String ch : keywords) {
			if (text.contains(ch)) {
				contains = true;
				break;
			}
		}

		return contains;
	}

}
