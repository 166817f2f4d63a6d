/*
 * Shows and closes modal AlertDialogs, with one slot per kind, each slot holding a builder and the
 * Dialog returned by show(). A show method builds and shows its dialog only when its builder is
 * null, so calling it again while that kind is up does nothing. The matching dissmiss method
 * dismisses the dialog and clears both fields, so the kind can be shown again. Every dialog is
 * non-cancelable, so only its buttons end it. Seven kinds take an AlarmManagement, whose sound
 * their close button pauses.
 */
package com.ixmetra.blebatteryplugin.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.ixmetra.blebatteryplugin.R;

public class DialogManageMent {
	/**
	 * A non-null builder marks its kind as shown. The show methods test it, and only the dissmiss
	 * methods set it back to null.
	 */
	private AlertDialog.Builder messageBuilder = null;
	private AlertDialog.Builder anQuanBuilder = null;
	private AlertDialog.Builder buWenDingBuilder = null;
	private AlertDialog.Builder shouJiChaoWenBuilder = null;
	private AlertDialog.Builder rssiBuilder = null;
	private AlertDialog.Builder chongDianBaoDianLiangGuoDiBuilder = null;
	private AlertDialog.Builder shouJiDiDianBuilder=null;
	private AlertDialog.Builder tuoJIBuilder=null;
	private AlertDialog.Builder daoHangBuilder=null;
	
	/**
	 * Kept from show() so the dissmiss method can close the dialog from outside its own button.
	 */
	private Dialog messageDialog = null;
	private Dialog anQuanDialog = null;
	private Dialog buWenDingDialog = null;
	private Dialog shouJiChaoWenDialog = null;
	private Dialog rssiDialog = null;
	private Dialog chongDianBaoDianLiangGuoDiDialog = null;
	private Dialog shouJiDiDianDialog=null;
	private Dialog tuoJIDialog=null;
	private Dialog daoHangDialog=null;
	
	/**
	 * The message is applied only when the dialog is built. A call with a different message while
	 * one is up is ignored and not shown.
	 */
	public void showDialog(final Context context,String message,final AlarmManagement management) {
		if (messageBuilder == null) {
			messageBuilder = new AlertDialog.Builder(context);
			messageBuilder.setMessage(message);
			messageBuilder.setTitle(context.getResources().getString(
					R.string.wen_xin_ti_shi));
			messageBuilder.setPositiveButton(context.getResources().getString(
					R.string.guan_bi), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// With a null management the listener does nothing, so messageBuilder stays
					// set and showDialog keeps returning early until dissmissDialog runs.
					if (management != null) {
						// stopSound pauses the sound pool before the slot is cleared.
						management.stopSound(context);
						dissmissDialog();
					}
				}
			});
			messageBuilder.setCancelable(false);
			// show() both builds and displays the dialog, and its return value is what
			// dissmissDialog later closes.
			messageDialog = messageBuilder.show();
		}

	}

	/**
	 * Uses the R.style.dialog theme and an icon and has no message. Its button only closes the
	 * dialog, and no sound is involved.
	 */
	public void anQuanDialog(final Context context) {
		
		if (anQuanBuilder == null) {
			anQuanBuilder = new AlertDialog.Builder(context,
					R.style.dialog);
			anQuanBuilder.setTitle(context.getResources().getString(
					R.string.jing_gao));
			anQuanBuilder.setPositiveButton(context.getResources().getString(
					R.string.guan_bi), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dissmissAnQuanDialog();
				}
			});
			anQuanBuilder.setIcon(context.getResources().getDrawable(
					R.drawable.jinggao));
			anQuanBuilder.setCancelable(false);
			anQuanDialog=anQuanBuilder.show();
			

		}
	}

	/**
	 * Same flow as showDialog but with a fixed message resource. The close button pauses the sound
	 * and then clears this slot, but only when management is non-null.
	 */
	public void buWenDingDialog(final Context context,final AlarmManagement management) {
		if (buWenDingBuilder == null) {
			buWenDingBuilder = new AlertDialog.Builder(context);
			buWenDingBuilder.setMessage(context.getResources().getString(
					R.string.dian_yuan_shi_pei_qi_bu_wen_ding));
			buWenDingBuilder.setTitle(context.getResources().getString(
					R.string.wen_xin_ti_shi));

			buWenDingBuilder.setPositiveButton(context.getResources().getString(
					R.string.guan_bi), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (management != null) {
						management.stopSound(context);
						dissmissBuWenDingDialog();
					}
				}
			});
			buWenDingBuilder.setCancelable(false);
			buWenDingDialog=buWenDingBuilder.show();
		}
	}

	/**
	 * A fixed-message alarm dialog. Its close button pauses the sound and clears the shouJiChaoWen
	 * slot only when management is non-null.
	 */
	public void shouJiChaoWenDialong(final Context context,final AlarmManagement management) {
		if (shouJiChaoWenBuilder == null) {
			shouJiChaoWenBuilder = new AlertDialog.Builder(context);
			shouJiChaoWenBuilder.setMessage(context.getResources().getString(
					R.string.shou_ji_chao_wen_ti_shi_xin_xi));
			shouJiChaoWenBuilder.setTitle(context.getResources().getString(
					R.string.wen_xin_ti_shi));
			shouJiChaoWenBuilder.setPositiveButton(
					context.getResources().getString(R.string.guan_bi),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (management != null) {
								management.stopSound(context);
								dissmissShouJiChaoWenDialong();
							}
						}
					});
			shouJiChaoWenBuilder.setCancelable(false);
			shouJiChaoWenDialog=shouJiChaoWenBuilder.show();
		}

	}

	/**
	 * A fixed-message alarm dialog. Its button pauses the sound and clears the rssi slot only when
	 * management is non-null.
	 */
	public void rssiDialog(final Context context,final AlarmManagement management) {
		if (rssiBuilder == null) {
			rssiBuilder = new AlertDialog.Builder(context);
			rssiBuilder.setMessage(context.getResources().getString(
					R.string.chong_dian_bao_chao_ju_li_ti_shi_xin_xi));
			rssiBuilder.setTitle(context.getResources().getString(
					R.string.wen_xin_ti_shi));

			rssiBuilder.setPositiveButton(context.getResources().getString(
					R.string.guan_bi), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (management != null) {
						management.stopSound(context);
						dissmissrssiDialog();
					}

				}
			});
			rssiBuilder.setCancelable(false);
			rssiDialog=rssiBuilder.show();
		}

	}

	/**
	 * A fixed-message alarm dialog. Its button pauses the sound and clears this slot only when
	 * management is non-null.
	 */
	public void chongDianBaoDianLiangGuoDiDialog(final Context context,final AlarmManagement management) {
		if (chongDianBaoDianLiangGuoDiBuilder == null) {
			chongDianBaoDianLiangGuoDiBuilder = new AlertDialog.Builder(context);
			chongDianBaoDianLiangGuoDiBuilder.setMessage(context.getResources()
					.getString(R.string.chong_dian_bao_di_dian_ti_shi_xin_xi));
			chongDianBaoDianLiangGuoDiBuilder.setTitle(context.getResources()
					.getString(R.string.wen_xin_ti_shi));

			chongDianBaoDianLiangGuoDiBuilder.setPositiveButton(context
					.getResources().getString(R.string.guan_bi),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (management != null) {
								management.stopSound(context);
								dissmisschongDianBaoDianLiangGuoDiDialog();
							}
						}
					});
			chongDianBaoDianLiangGuoDiBuilder.setCancelable(false);
			chongDianBaoDianLiangGuoDiDialog=chongDianBaoDianLiangGuoDiBuilder.show();
		}
	}

	/**
	 * A fixed-message alarm dialog. Its button pauses the sound and clears the shouJiDiDian slot
	 * only when management is non-null.
	 */
	public void shouJiDIDianDialog(final Context context,final AlarmManagement management) {
		
		if (shouJiDiDianBuilder == null) {
			shouJiDiDianBuilder = new AlertDialog.Builder(context);
			shouJiDiDianBuilder.setMessage(context.getResources().getString(
					R.string.shou_ji_di_dian_ti_shi_xin_xi));
			shouJiDiDianBuilder.setTitle(context.getResources().getString(
					R.string.wen_xin_ti_shi));

			shouJiDiDianBuilder.setPositiveButton(context.getResources()
					.getString(R.string.guan_bi),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (management != null) {
								management.stopSound(context);
								dissmissshouJiDIDianDialog();
							}

						}
					});
			shouJiDiDianBuilder.setCancelable(false);
			shouJiDiDianDialog=shouJiDiDianBuilder.show();
		}

	}
	/**
	 * A fixed-message alarm dialog. Its button pauses the sound and clears the tuoJI slot only
	 * when management is non-null.
	 */
	public void tuoJIDialog(final Context context,final AlarmManagement management) {
		if (tuoJIBuilder == null) {
			tuoJIBuilder = new AlertDialog.Builder(context);
			tuoJIBuilder.setMessage(context.getResources().getString(
					R.string.chong_dian_bao_tuo_ji_ti_shi_xin_xi));
			tuoJIBuilder.setTitle(context.getResources().getString(
					R.string.wen_xin_ti_shi));

			tuoJIBuilder.setPositiveButton(context.getResources()
					.getString(R.string.guan_bi),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (management != null) {
								management.stopSound(context);
								dissmisstuoJIDialog();
							}

						}
					});
			tuoJIBuilder.setCancelable(false);
			tuoJIDialog=tuoJIBuilder.show();
		}
		
	}
	/**
	 * Has two buttons. The positive one, labelled with R.string.no, only closes the dialog. The
	 * negative one, labelled with R.string.yes, sends what to handler and then closes it. No
	 * AlarmManagement is involved.
	 */
	public void daoHangDialog(final Context context, final Handler handler,
			final int what) {
		if (daoHangBuilder == null) {
			daoHangBuilder = new AlertDialog.Builder(context);
			daoHangBuilder.setMessage(context.getResources().getString(
					R.string.nin_que_ding_jin_ru_dao_hang));
			daoHangBuilder.setTitle(context.getResources().getString(
					R.string.wen_xin_ti_shi));
			daoHangBuilder.setPositiveButton(
					context.getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dissmissdaoHangDialog();

						}
					});
			daoHangBuilder.setNegativeButton(
					context.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The message is queued on the handler, and the slot is cleared right
							// after.
							handler.sendEmptyMessage(what);
							dissmissdaoHangDialog();
						}
					});
			daoHangBuilder.setCancelable(false);
			daoHangDialog=daoHangBuilder.show();
		}
	}
	/**
	 * Does nothing when no dialog of this kind is up. Otherwise it dismisses the dialog and clears
	 * both fields, so showDialog can build a fresh one.
	 */
	public void dissmissDialog() {
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageBuilder = null;
			messageDialog = null;
		}
	}
	public void dissmissAnQuanDialog() {
		if (anQuanDialog !=null) {
			anQuanDialog.dismiss();
			anQuanBuilder=null;
			anQuanDialog=null;
		}
	}
	public void dissmissBuWenDingDialog() {
		if (buWenDingDialog != null) {
			buWenDingDialog.dismiss();
			buWenDingBuilder=null;
			buWenDingDialog=null;
		}
	}
	public void dissmissShouJiChaoWenDialong(){
		if (shouJiChaoWenDialog != null) {
			shouJiChaoWenDialog.dismiss();
			shouJiChaoWenBuilder=null;
			shouJiChaoWenDialog=null;
		}
	}
	public void dissmissrssiDialog(){
		if (rssiDialog != null) {
			rssiDialog.dismiss();
			rssiBuilder=null;
			rssiDialog=null;
		}
	}
	public void dissmisschongDianBaoDianLiangGuoDiDialog(){
		if (chongDianBaoDianLiangGuoDiDialog != null) {
			chongDianBaoDianLiangGuoDiDialog.dismiss();
			chongDianBaoDianLiangGuoDiBuilder =null;
			chongDianBaoDianLiangGuoDiDialog=null;
		}
	}
	public void dissmissshouJiDIDianDialog(){
		if (shouJiDiDianDialog != null) {
			shouJiDiDianDialog.dismiss();
			shouJiDiDianBuilder=null;
			shouJiDiDianDialog=null;
		}
	}
	public void dissmisstuoJIDialog(){
		if (tuoJIDialog != null) {
			tuoJIDialog.dismiss();
			tuoJIBuilder=null;
			tuoJIDialog=null;
		}
	}
	/**
	 * Both daoHang buttons call this, and outside code can also call it to close the dialog
	 * without sending the message.
	 */
	public void dissmissdaoHangDialog(){
		if (daoHangDialog != null) {
			daoHangDialog.dismiss();
			daoHangBuilder=null;
			daoHangDialog=null;
		}
	}
}
