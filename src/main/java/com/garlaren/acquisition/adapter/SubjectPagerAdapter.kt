/*
 * Supplies ViewPager pages from fragments and titles registered in order through addFrag, on top
 * of FragmentStatePagerAdapter. Pages are added before the pager asks for them, and count and
 * titles follow the list sizes. instantiateItem and destroyItem keep a SparseArray of the fragment
 * instance currently created for each position.
 */
package com.garlaren.acquisition.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The manager is asserted non-null before it reaches the base class.
 */
class SubjectPagerAdapter(manager: FragmentManager?) : FragmentStatePagerAdapter(manager!!) {

    /**
     * Parallel to mFragmentTitleList: addFrag appends to both, so index i holds page i's fragment
     * and its title.
     */
    private val mFragmentList: MutableList<Fragment> = ArrayList()
    private val mFragmentTitleList: MutableList<String> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFrag(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    /**
     * Holds only pages that currently exist: entries are added in instantiateItem and removed in
     * destroyItem, keyed by page position.
     */
    private val registeredFragments = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Registers whatever instance the base class returns for this position, since that is the
        // fragment actually placed in the container.
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The entry is removed before the base class tears the fragment down, so the array never
        // keeps a destroyed page.
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }
}
