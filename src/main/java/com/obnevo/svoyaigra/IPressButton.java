package com.obnevo.svoyaigra;

/**
 * KButton always passes null as the button object.
 */
public interface IPressButton {

	/**
	 * Обрабатывает нажатие кнопок
	 * @param btnId идентификатор кнопки группы
	 * @param btnObjectOrNull сама кнопка, если группа пуста - null если обычная кнопка
	 */
	void itemPressed(int btnId, SButton btnObjectOrNull);

}
