/*
 * Stand-in for the KCP account payment screen (billing can't be had here): like the card screen's
 * stand-in, it reads the order URL and answers unpaid (RESULT_CANCELED).
 */
package kcp;

public class PayAcntActivity extends PayCardActivity {
}
