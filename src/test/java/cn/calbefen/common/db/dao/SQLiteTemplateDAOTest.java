/*
 * Exercises SQLiteTemplateDAO on a real Robolectric SQLite database through an annotated Player
 * entity, whose table the helper creates. A Missing entity has no table. The first test follows
 * one entity through its whole life. The second shows that a missing table or a null id changes
 * nothing.
 */
package cn.calbefen.common.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calbefen.common.db.annotation.SQLiteColumn;
import cn.calbefen.common.db.annotation.SQLiteId;
import cn.calbefen.common.db.annotation.SQLiteTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTemplateDAOTest {
	/**
	 * Column names match the table created in setUp; the id is marked auto-increment.
	 */
	@SQLiteTable(name = "player")
	public static class Player {
		@SQLiteId(isAutoIncrement = true)
		@SQLiteColumn(name = "_id")
		public Integer id;
		@SQLiteColumn(name = "name")
		public String name;
		@SQLiteColumn(name = "score")
		public int score;
	}

	public static class PlayerDAO extends SQLiteTemplateDAO<Player> {
		public PlayerDAO(SQLiteOpenHelper helper) {
			super(helper);
		}
	}

	@SQLiteTable(name = "missing")
	public static class Missing {
		@SQLiteColumn(name = "name")
		public String name;
	}

	public static class MissingDAO extends SQLiteTemplateDAO<Missing> {
		public MissingDAO(SQLiteOpenHelper helper) {
			super(helper);
		}
	}

	private SQLiteOpenHelper helper;
	private PlayerDAO dao;

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		// onCreate makes only the player table, with name UNIQUE; there is no missing table, and
		// onUpgrade stays empty because the version stays 1.
		helper = new SQLiteOpenHelper(ctx, "game.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE player (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, score INTEGER)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		dao = new PlayerDAO(helper);
	}

	private static Player player(Integer id, String name, int score) {
		Player p = new Player();
		p.id = id;
		p.name = name;
		p.score = score;
		return p;
	}

	@Test
	public void storesReadsChangesAndDeletesEntities() {
		// The given id 99 is not kept: insert returns row id 1, and get(1) finds ann, as the
		// database assigns the auto-increment id.
		assertEquals(1, dao.insert(player(99, "ann", 5)));
		assertEquals(2, dao.insert(player(null, "bob", 8)));
		assertEquals("ann", dao.get(1).name);
		assertEquals(2, dao.find().size());
		List<Player> high = dao.find(null, "score > ?", new String[] { "4" }, null, null, "score DESC", null);
		assertEquals("bob", high.get(0).name);
		assertEquals(8, dao.rawQuery("SELECT * FROM player WHERE name = ?", new String[] { "bob" }).get(0).score);

		assertEquals(1, dao.update(player(1, "ann", 7)));
		assertEquals(7, dao.get(1).score);
		// bob already exists under the unique name, so with a null id this changes his score to 20
		// instead of adding a row, and the count stays 2.
		dao.insertOrUpdate(player(null, "bob", 20));
		assertEquals(2, dao.find().size());
		assertEquals(20, dao.find(null, "name = ?", new String[] { "bob" }, null, null, null, null).get(0).score);

		dao.delete(1);
		assertNull(dao.get(1));
	}

	@Test
	public void missingTableAndMissingIdChangeNothing() {
		assertTrue(new MissingDAO(helper).find().isEmpty());
		dao.insert(player(null, "ann", 5));
		// Without an id, update matches no row and returns 0, so ann's score stays 5.
		assertEquals(0, dao.update(player(null, "ann", 9)));
		assertEquals(5, dao.get(1).score);
	}
}
