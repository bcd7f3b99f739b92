/*
 * Walks the tutorial from its first page to its last and presses the start button there. That
 * press must store the tutorial key in the session, open UserActivity and finish the tutorial.
 */
package es.lanveto.csidos.cierraelpico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSlideActivityTest
{
	@Test
	public void elTutorialLlegaALaUltimaPaginaYSuBotonAbreElUsuario()
	{
		ScreenSlideActivity tutorial = Robolectric.setupActivity(ScreenSlideActivity.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(tutorial.getString(R.string.texto0),
				((TextView) pager.findViewById(R.id.texto0)).getText().toString());

		// Page 4 is the last of the five, counting from 0. Jumping without animation and then
		// idling lets the adapter commit the new fragments, so their views can be found.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pager.getCurrentItem());
		Button botonStart = (Button) pager.findViewById(R.id.botonStart);
		assertNotNull(botonStart);
		botonStart.performClick();

		assertTrue(tutorial.getSharedPreferences("session", Context.MODE_PRIVATE).contains("tutorial"));
		assertEquals(UserActivity.class.getName(),
				shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}
}
