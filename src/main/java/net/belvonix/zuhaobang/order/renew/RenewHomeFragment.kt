package net.belvonix.zuhaobang.order.renew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.belvonix.zuhaobang.R

/**
 * 续租首页：进入续租套餐或常见问题，由宿主（RenewContract）切换页面。
 */
class RenewHomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_renew_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_renew_package).setOnClickListener {
            parentPanel()?.showPackage()
        }
        view.findViewById<View>(R.id.btn_renew_faq).setOnClickListener {
            parentPanel()?.showFaq()
        }
    }
}
