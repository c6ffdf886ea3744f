/*
 * Binds a list of GameMarketBean rows into market item views, each showing icon, name, type, size
 * and an install button whose look depends on whether the game file exists on disk and on the
 * bean's status. The owner supplies data with setBeanList and must call setInstallListener before
 * any row is bound. It can also set filterType, and rows whose type does not match stay in the
 * list but are collapsed. Button taps go through the view holder to the listener, which gets
 * install or launch depending on the bean's status at tap time.
 */
package com.garberix.emu.room.ui.adapter

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getColor
import com.garberix.base.sdk.getResources
import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.room.model.bean.GameMarketBean
import java.io.File

class GameMarketListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    companion object{
        private val tag = GameMarketListAdapter.javaClass.simpleName

        private fun getTag(): String{
            return tag
        }
    }

    /**
     * Null until setBeanList is called, so getItemCount reports zero rows until then.
     */
    private var beanList:List<GameMarketBean>? = null
    /**
     * The shown tab's type ("recommend" shows all). Rows bound later, as the list scrolls or
     * fills the space of hidden rows, follow it too.
     */
    var filterType = "recommend"
    /**
     * Must be set before the first bind, because bindViewHolder dereferences it with !!.
     */
    private var installListener:GameInstallListener? = null

    /**
     * 绑定安装点击事件
     * @param 简单的说就是点击后安装游戏时的监听
     * @param 可以是外部方法调用实现
     */
    fun setInstallListener(gameInstallListener: GameInstallListener){
        this.installListener = gameInstallListener
    }

    /**
     * Stores the caller's list object itself, so later changes to that list appear only after
     * another notify call.
     */
    fun setBeanList(beanList:List<GameMarketBean>){
        this.beanList = beanList
        notifyDataSetChanged()
    }

    /**
     * Casts the stored list, so it returns the caller's own list object, or null before
     * setBeanList has run.
     */
    fun getBeanList():ArrayList<GameMarketBean>?{
        return beanList as ArrayList<GameMarketBean>?
    }

    fun createItemViewHolder(parent:ViewGroup,viewType: Int): GameMarketListViewHolder {
        val itemView = parent.createView(R.layout.item_game_market_layout)
        return GameMarketListViewHolder(itemView)
    }

    override fun getItemCount():Int{
        return getSize(beanList)
    }

    /**
     * Fills one row in a fixed order: texts, then the file-based button style, then the status
     * override, then visibility, then the click handler.
     */
    fun bindViewHolder(holder: GameMarketListViewHolder,position:Int){
        val bean = beanList.getObj(position)
        // Holders are kept out of the recycle pool, so a row's collapsed or expanded layout params
        // are never reused for another position.
        holder.setIsRecyclable(false)
        holder.gameIconView.setImageResource(bean!!.gameIcon)
        holder.gameNameView.text = bean.gameName
        holder.gameTypeView.text = bean.gameType
        holder.gameSizeView.text = bean.gameFileSize
        Log.d(getTag(),"onBindViewHolder->gameName:"+bean.gameName)
        val gamePath = bean.gamePath
        // A non-empty path that exists on disk gives the installed "start" look. A null, empty or
        // missing path gives the install look.
        when(gamePath!=null && gamePath.length>0 && File(gamePath).exists()){
            true->{
                    holder.installButton.text = getString(R.string.game_market_item_installed_start)
                    holder.installButton.background = getResources().getDrawable(R.drawable.bg_button_green_stroke)
                    holder.installButton.setTextColor(getColor(R.color.green))
            }
            false->{
                    holder.installButton.text = getString(R.string.game_market_item_install_button)
                    holder.installButton.background = getResources().getDrawable(R.drawable.bg_button_green)
                    holder.installButton.setTextColor(getColor(R.color.game_market_item_game_install_button_text_color))
            }
        }
        //正在安装中。。。
        val gameStatus = bean.gameStatus
        // Runs after the file check, so status 2 replaces either look with the loading text. Any
        // other status keeps the look chosen above.
        when(gameStatus){
            2->{
                holder.installButton.text = getString(R.string.game_market_item_loading)
                holder.installButton.background = getResources().getDrawable(R.drawable.bg_button_green)
                holder.installButton.setTextColor(getColor(R.color.game_market_item_game_install_button_text_color))
                installListener?.onInstallClick(holder.installButton,bean)
            }
        }
        holder.itemView.tag = bean.gameType
        // With filterType "recommend" every row shows. With any other value, such as "rpg", only
        // beans whose gameType equals it show and the rest are collapsed.
        setItemVisible(filterType == "recommend" || bean.gameType == filterType, holder.itemView)
        // The click handler reads bean.gameStatus when tapped, not when bound, so status changes
        // made in place on the bean take effect without a rebind.
        holder.bindInstallClick(installListener!!,bean)
    }



    /**
     * Hiding sets both sizes to 0 and the visibility to GONE rather than removing the item, so
     * positions and getItemCount stay the same. Assigning layoutParams back makes the view measure
     * again.
     */
    fun setItemVisible(isVisible:Boolean,itemView:View) {
        val lp = itemView.layoutParams as RecyclerView.LayoutParams
        if (isVisible) {
            lp.height = RecyclerView.LayoutParams.WRAP_CONTENT
            lp.width = RecyclerView.LayoutParams.MATCH_PARENT
            itemView.visibility = View.VISIBLE
        } else {
            lp.height = 0
            lp.width = 0
            itemView.visibility = View.GONE
        }
        itemView.layoutParams = lp
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as GameMarketListViewHolder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent,viewType)
    }

    inner class GameMarketListViewHolder(itemView: View): BaseViewHolder(itemView) {
        val gameIconView = getView(R.id.iv_item_game_market_game_icon) as ImageView
        val gameNameView = getView(R.id.tv_item_game_market_game_name) as TextView
        val gameTypeView = getView(R.id.tv_item_game_market_game_type) as TextView
        val gameSizeView = getView(R.id.tv_item_game_market_game_size) as TextView
        val installButton = getView(R.id.tv_item_game_market_install_button) as TextView

        fun bindInstallClick(gameInstallListener: GameInstallListener,bean:GameMarketBean){
            installButton.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Status 0 asks to install and status 1 asks to launch. Any other status, such
                    // as 2 while loading, ignores the tap.
                    when(bean.gameStatus){
                        //未安装，点击安装
                        0->{
                            gameInstallListener.onInstallClick(v as TextView,bean)
                        }
                        //已安装，点击启动
                        1 ->{
                            gameInstallListener.onLaunchClick(v as TextView,bean)
                        }
                    }
                }
            })
        }
    }

    /**
     * Implemented by the owner. Both calls receive the tapped button so the owner can update its
     * text.
     */
    interface GameInstallListener{
        fun onInstallClick(view:TextView,bean:GameMarketBean)
        fun onLaunchClick(view:TextView,bean:GameMarketBean)
    }
}
