public final class Texts {
	/** 0 English, 1 Russian. */
	public static int language;
	/** win and loss name the result from the computer's side: win is shown when the computer has won. */
	public static String soundQuestion, exitQuestion, yesLabel, noLabel, title, hint, pause, win, loss, draw, menu, undo;
	/** The table of the language: from 12 the menu's items, then Off, On, Red, Black, seconds, the 4 difficulties. */
	public static String[] words;

	/**
	 * Both rows must keep the same order and length, since load() and MenuScreen index them by
	 * position: menu items from 12, words from 21 to 29.
	 */
	private static final String[][] TABLE = {
			{ "Play with sound?", "Quit the game?", "Yes", "No", "Xiangqi", "5: pick", "Pause", "You lose", "You win!",
					"Draw", "Menu", "Undo", "Continue", "New game", "Difficulty", "Think time", "Side", "Sound",
					"Vibration", "Language", "Exit", "off", "on", "Red", "Black", " s", "even", "1 knight",
					"2 knights", "9 pieces" },
			{ "Играть со звуком?", "Выйти из игры?", "Да", "Нет", "Сянци", "5: выбор", "Пауза", "Вы проиграли",
					"Вы выиграли!", "Ничья", "Меню", "Отмена", "Продолжить", "Новая игра", "Сложность", "Время хода",
					"Сторона", "Звук", "Вибрация", "Язык", "Выход", "выкл", "вкл", "красные", "чёрные", " с", "равно",
					"1 конь", "2 коня", "9 фигур" } };

	public static void load() {
		String[] t = words = TABLE[language];
		soundQuestion = t[0];
		exitQuestion = t[1];
		yesLabel = t[2];
		noLabel = t[3];
		title = t[4];
		hint = t[5];
		pause = t[6];
		win = t[7];
		loss = t[8];
		draw = t[9];
		menu = t[10];
		undo = t[11];
	}
}
