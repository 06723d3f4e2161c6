/*
 * Holds tab fragments and their titles in two parallel lists; addFragment appends to both, keeping
 * each position valid in either list. A null FragmentManager fails at construction.
 */
package app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!) {
    val fragments = mutableListOf<Fragment>()
    val titles = mutableListOf<String>()

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
}
