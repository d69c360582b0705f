/*
 * Shows the help entries for the current game inside the renew panel. The view binding exists only
 * between onCreateView and onDestroyView. onViewCreated sets up the list and the two buttons, then
 * starts loading. Loading reads the game id from OrderManager, asks CloudApi for help content and
 * passes a good response on to the adapter. Other responses and errors become a toast on the
 * parent panel.
 */
package net.belvonix.zuhaobang.order.renew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.CloudApi
import app.renew.ui.FragmentRenewFaqBinding
import com.blankj.utilcode.util.ToastUtils
import net.belvonix.zuhaobang.bean.HelpContentResponseBean
import net.belvonix.zuhaobang.order.OrderManager

class RenewFaqFragment : BaseRenewFragment() {

    private val faqAdapter = HelpContentAdapter()
    private var _binding: FragmentRenewFaqBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRenewFaqBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The adapter is a field and outlives the view, so it is detached here. This must run
        // before _binding is cleared, because binding throws after that.
        binding.rvFaq.adapter = null
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvFaq.layoutManager = LinearLayoutManager(requireContext())
        binding.rvFaq.adapter = faqAdapter
        binding.btnHide.setOnClickListener {
            parentPanel()?.backToHome()
        }
        binding.btnRefresh.setOnClickListener {
            parentPanel()?.closeRenew()
        }
        loadFaqInfo()
    }

    fun loadFaqInfo() {
        // With no scan config or no game id there is nothing to ask for, so the panel closes.
        val gameId = OrderManager.currentScanConfig?.gameId
        if (gameId == null) {
            // A system toast: the panel's own toast would close with the screen.
            ToastUtils.showShort("数据异常")
            parentPanel()?.closeRenew()
            return
        }
        launchRequest(
            { CloudApi.getInstance().getHelpContent(gameId) },
            { response ->
                if (response.success == true && response.data != null) {
                    bindFaqList(response.data)
                    return@launchRequest
                }
                parentPanel()?.showToast(response.message ?: "获取常见问题失败")
            },
            { parentPanel()?.showToast(it) }
        )
    }

    private fun bindFaqList(list: List<HelpContentResponseBean.DataBean>) {
        faqAdapter.submitList(buildItems(list))
    }

}
