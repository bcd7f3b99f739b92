/*
 * Shows the tutorial as five pages in a ViewPager. The adapter builds each page with
 * ScreenSlidePageFragment.create and adds or removes it through one framework FragmentTransaction.
 * That transaction is opened lazily and committed only in finishUpdate, which the pager calls
 * after each batch of instantiate and destroy calls.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tutorial: cinco páginas (ScreenSlidePageFragment) que se pasan deslizando.
 */
public class ScreenSlideActivity extends Activity
{
	private static final int NUM_PAGINAS = 5;

	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ScreenSlidePagerAdapter());
	}

	/**
	 * Los adaptadores de support-v4 usan su propio Fragment, así que las páginas
	 * (android.app.Fragment) se añaden con getFragmentManager().
	 */
	private class ScreenSlidePagerAdapter extends PagerAdapter
	{
		/**
		 * Open from the first change of a pager update until finishUpdate, and null at all other
		 * times.
		 */
		private FragmentTransaction transaccion;

		@Override
		public int getCount()
		{
			return NUM_PAGINAS;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			if (transaccion == null)
			{
				transaccion = getFragmentManager().beginTransaction();
			}
			Fragment pagina = ScreenSlidePageFragment.create(position,
					ScreenSlideActivity.this);
			// The page is added into the pager itself, using the pager's id as the container.
			transaccion.add(container.getId(), pagina);
			return pagina;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if (transaccion == null)
			{
				transaccion = getFragmentManager().beginTransaction();
			}
			transaccion.remove((Fragment) object);
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			if (transaccion != null)
			{
				transaccion.commitAllowingStateLoss();
				transaccion = null;
				// Runs the commit at once so the fragments have their views when the pager calls
				// isViewFromObject. Setting transaccion to null first makes the next batch open a
				// new transaction.
				getFragmentManager().executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return ((Fragment) object).getView() == view;
		}
	}
}
