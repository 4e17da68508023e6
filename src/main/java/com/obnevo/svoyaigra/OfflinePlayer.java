/*
 * Holds a player's name, id, score and counts of wins, losses, games and correct answers, assigned
 * unchanged by the package-private constructor.
 */
package com.obnevo.svoyaigra;

public class OfflinePlayer
{
	String name;
	int id;
	int score;
	int wins;
	int loses;
	int games;
	int correct_answers;
	
	OfflinePlayer(String name, int id, int score, int w, int l, int g, int a)
	{
		this.name = name;
		this.id = id;
		this.score = score;
		this.wins = w;
		this.loses = l;
		this.games = g;
		this.correct_answers = a;
	}
}
