package com.cysalio.panjintong;

/**
 * 水电煤缴费的支付确认：与 PaymentConfirmActivity 同一流程（已绑定的银行卡 + 支付密码），
 * 订单由 ConfigWatelegasActivity 放在 "order" 中传入，用户取当前登录用户。
 */
public class WaPaymentConfirmActivity extends PaymentConfirmActivity {
}
