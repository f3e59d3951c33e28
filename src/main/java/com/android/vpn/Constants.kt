/*
 * Holds process-wide settings for the VPN client: contact and profile strings, the remote
 * identity, default ports, a traffic threshold, two opaque strings, an OpenVPN client
 * configuration template and a shared list. Fields declared with var can be reassigned at runtime,
 * so any code reading them sees the latest value written anywhere in the process, not necessarily
 * the value shown here. The template is plain text with %protocol%, %server% and %port% tokens
 * that must be replaced before it is a usable OpenVPN configuration. None of the mutable members
 * is synchronized, so concurrent writers need their own coordination.
 */
package com.android.vpn

import java.util.ArrayList

object Constants {
    /**
     * Compile-time constant, so its text is inlined at each use site; changing it requires
     * recompiling the code that reads it.
     */
    const val ENDPOINTS_SIGNATURE =
        "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQALixotBB9d0wtTGak5t48/8ID/UZLyhpcm9MC5QwRfVfmLkl8v54InQn15zE51C+bYihBsuVby22cbYMye5vmq8cAiHqPWrDldfO4sI5BeekvpaekYNs1RzvaBtolWJDJDzTAs/tNJCx51cAij9Ox6ynAgNi2V+089S4yEKpJXQhrEjI="
    val SUPPORT_MAIL = "android@shieldnet.example"
    val VPN_PROFILE_NAME = "Shieldnet VPN"
    val VPN_REMOTE_ID = "shieldnet.example"
    /**
     * Mutable default port; it starts at 443 but a runtime assignment changes what every later
     * reader sees.
     */
    var VPN_PORT = 443
    /**
     * Also mutable, and separate from VPN_PORT, so changing one never changes the other.
     */
    var WG_PORT = 432
    /**
     * Plain integer threshold; this object gives it no unit and nothing here compares against it.
     */
    val LIMIT_TRAFFIC_FOR_RATE_APP = 250
    val MIDDLE_HASH =
        "34/jKdVBg6+7dYCvq7TVyQ+KVcUSzF/ie58ARV6zULxkiHxOBp8YruKy4gWNo+MX0aS3Uh6BknDle6JiZ+ok3sqyR+tTx7WJ/f3EBPeCtkW8YMUqFbEk7b6aavL2ULe0s6LAn3/p+KLM7Gbdbsv"
    /**
     * Config text built by concatenation, each directive ending in a newline. Before use,
     * %protocol%, %server% and %port% need replacing, since OpenVPN would reject them literally in
     * the proto and remote lines. Example: replacing them with udp, host.example and 443 yields
     * "proto udp" and "remote host.example 443". auth-user-pass makes the client read credentials
     * from a file named userpass.txt. The server certificate is checked against the inline <ca>
     * block and the verify-x509-name pattern. key-direction 0 pairs with the inline <tls-auth>
     * block, and reneg-sec 900 renegotiates keys every 900 seconds.
     */
    var OPENVPN_DEFAULT_TEMPLATE = "client\n" +
            "dev tun\n" +
            "proto %protocol%\n" +
            "remote %server% %port%\n" +
            "cipher AES-256-CBC\n" +
            "auth SHA256\n" +
            "resolv-retry infinite\n" +
            "nobind\n" +
            "persist-key\n" +
            "persist-tun\n" +
            "mute-replay-warnings\n" +
            "verb 3\n" +
            "auth-user-pass userpass.txt\n" +
            "reneg-sec 900\n" +
            "remote-cert-tls server\n" +
            "verify-x509-name \"*.shieldnet.example\" name\n" +
            "tls-version-min 1.2\n" +
            "key-direction 0\n" +
            "\n" +
            "<ca>\n" +
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIKJDCCBgygAwIBAgIQVc9ekKx5ZIkHcGchmaaVEzANBgkqhkiG9w0BAQ0FADCB\n" +
            "kTELMAkGA1UEBhMCTVkxHDAaBgNVBAgME1dpbGF5YWggUGVyc2VrdXR1YW4xDzAN\n" +
            "BgNVBAcMBkxhYnVhbjEZMBcGA1UECgwQZVZlbnR1cmUgTGltaXRlZDEeMBwGA1UE\n" +
            "CwwVQ2VydGlmaWNhdGUgQXV0aG9yaXR5MRgwFgYDVQQDDA9IaWRlLk1lIFJvb3Qg\n" +
            "Q0EwHhcNMTYwMTE3MjExMDI0WhcNNDYwMTA5MjExMDI0WjCBkTELMAkGA1UEBhMC\n" +
            "TVkxHDAaBgNVBAgME1dpbGF5YWggUGVyc2VrdXR1YW4xDzANBgNVBAcMBkxhYnVh\n" +
            "bjEZMBcGA1UECgwQZVZlbnR1cmUgTGltaXRlZDEeMBwGA1UECwwVQ2VydGlmaWNh\n" +
            "dGUgQXV0aG9yaXR5MRgwFgYDVQQDDA9IaWRlLk1lIFJvb3QgQ0EwggQiMA0GCSqG\n" +
            "SIb3DQEBAQUAA4IEDwAwggQKAoIEAQDX8zVTP6FQ4gJ+4e06bxvxifNHK8ht0RZn\n" +
            "zCNrrwkekpB4ojXDghNfS38oK80RfygC8LXN7SnLv+0xw5dRZ3QVIZJnd/DtX2EF\n" +
            "ZVxMyccJkLj8IEZv4Yx7zPnKI9EcQwo64O7npz28JZAGwexmK1W7ohm9VaAAtUPY\n" +
            "6Ej7k/wsJi2d5BeHzYRrfJX3nEft8hbotwsFLPsngDciS3yE2B5zH/PJOZ5uzr/5\n" +
            "djAbeFktfHR6ywbxE2CYjz2pVUfqvzjzwNj5BJPp3K5iTL/oL1xrAkQ5xSPtHbP0\n" +
            "ZCMmR//PC73cqkI6bAw8YAjvq0CG7wSC3rCfzgz3RGGPHMVUmB+GGu1KZoGisexm\n" +
            "9Y3ovmgubM+eE23aMBObf6tcRp1hSv7+EenlqAbyqQ5JqltWgsjEcV6THRKFmlSS\n" +
            "CP84kZK+nLnoto6MEG8sK9d02+iYWPQbVQ9X7O6pMHgVj7vnOLuW6i+hKT/pcsnU\n" +
            "8yhu2495Q07NDAAeX12dMbHhfLAs+DMtxjkj9SxejCS3Gi/XxON0E1NVVNEcl4yu\n" +
            "TODIJVfh/+uDdUn6v8tP7XmIFlKlfyQzfxND/VlRAep1Tt4i04KAhW0SG5/qaXoP\n" +
            "YROoP7eA0igKI5PxGbUZw/ym0i+1iXHR5XqfavZRM6gpOlDH2D9Mo64JfJTWT8J0\n" +
            "AQ9apVXQZlC9raY5fulvX3TqZ5NDbm4z/hOawDFOmWWjOe2guTj+aMyDS13mpppz\n" +
            "JF5h9JPlvvyb1Z0cjWv5zkW00pcO5qrk2l0kbL4kSoYia+URdpi/pbF30W27JwhQ\n" +
            "oQqjdEcvr7qSYNkpnGSO57qZKS0Rjsnbgk2c8X1gHWqhECCoExBxT55bSKBPvrAw\n" +
            "1jxdct9ZTROcU0Cz39jYT9stYEaozXhzHJmMZReunh1G2sWDqYQST33ljIcqtsDI\n" +
            "DYu6KZorc3jioTHWnd8d/iCwz+vQcnNlyBIqqB9L0i07iQcTUGJ6lcm144JkfTEP\n" +
            "2xY2mFuu14KXq9tI90PzxtodBhu7DodBTtARtwRwJ7O5goME8T29UTDQbjIvZegf\n" +
            "eK3pzlPxdv7X+6jVl4a7Mx8S4FNAnwPa2Dz/y2uEOozRzMSmpjZb7qiVXipoe7aK\n" +
            "QB4oc2kK2oEfWfnF/HcFf3QZSe2fCQKp3DOGk6n9fpPFbR7PFu1Ng16HpoA6l+F3\n" +
            "Pamo4O6v0AxvDavj804dfyykN66Er3bfFVJu3wF/s7lrqjSQa+uGiIQ+TYehCBJY\n" +
            "jzQsFtuKU3/GE4L8xlfgnSUASWkmOVEDwgPon9DUbcLR2fIM9O45Xkhmbq/2YPVw\n" +
            "BlNCu3ScU3Y6lJ3QRNanOrfMIg1l3DZ/jeZmMDlINJvA7arx4XD5AgMBAAGjdjB0\n" +
            "MA8GA1UdEwEB/wQFMAMBAf8wDgYDVR0PAQH/BAQDAgGGMB0GA1UdDgQWBBTqzyLU\n" +
            "H5gO8ud/EfET7E92x/rJuTAfBgNVHSMEGDAWgBTqzyLUH5gO8ud/EfET7E92x/rJ\n" +
            "uTARBglghkgBhvhCAQEEBAMCAAcwDQYJKoZIhvcNAQENBQADggQBAEs7gwuhUOxo\n" +
            "rVCWcG0lKLWbgj0w/KqTwgAwyIN8Muth3SLF750iQ+U6AWDKY2sBRibYRmM5UUgq\n" +
            "CVL2XShwN7SkuAnkitYU7NDEFr/gQsoEObMo1s7cNtelVcOTKYBqvIHsSw9SX7mr\n" +
            "EoDVWCOW5Gx8/z6luexo6P5iSVvr4xbechQ6SKxpFIrhnE5k+MRDfvRLUyCbCQMg\n" +
            "0zIteC1kVL6Lrfx/JiDjMpDz7zPUFh/gXuqA3FAFN/oaQkhpHroiwgMi6X1qFB7m\n" +
            "/y1Qctb7Tw+h8SfzapRBq1EOxqZ86bGjI35MRxbEgP9SD7fRpo86jpejKS2JXnsf\n" +
            "q1agSSw90H95nzX4ck6DGtKGNiDeNcDrsj98vCImsvO0X6T2eX/sx2ZRANEHcmHt\n" +
            "J+tcdLo+UqoCUkdvCxxnNMYgnlhGhXbfzxeKsgQz5zQDg2XA2uZCNtgg6lQLgvmM\n" +
            "xD+wPVY+ewGnJuz9reSxR9SyMxmpkAA7zqxpdG8HKRKupFxpnoyt17PAilsawMD/\n" +
            "vtCTw1CNbo56oA635MZiNzb/5GO8vp0VDsS5nErL/DP/MEHmt/qZqLCoiStjTE1j\n" +
            "QQsggyl/EH8NbIYQDAQweUMSmvdVBa1qwXSnbSd9xX3AE7RE34gZ1abS1zhXjTkY\n" +
            "C16mj3nkCzCbax3eC5BKctxd4GB7JcpctAzvhWAfKAHAFsc8DLAUM+/S1+UWwOP1\n" +
            "Lq5Z/+ZdXBiMiXbzyyAPILOp89hoF1c4BTmAmpFNCPQTa/kwC4pdSJCXRljfpMBE\n" +
            "pkaKNteAJQZkWC2ACi2tuD6z34uS/yputnLMahyJvTiVa35NvG7yVc/h3/GDanHK\n" +
            "f9h2CSlKc6FrtJNtysXWaVioATSjHLe0AXFLMuFBwlhyivrJaHjVneUOiG2EERVv\n" +
            "TsaQT04Kqschl9tiqvlsXSrqKi2dLvDWEkG3F+nmNCUE4E6VrHCTk3X9Gs/d2AbP\n" +
            "MfcxPbrIt1TLRN+OFG2ivpJtWyHROqWXQG85GVwpplaa4sg80OrX9bu4MYlg5MFk\n" +
            "4RHBAPLe5eJ8YobwPOAD4vnl2yqpgxbEBAiPlX/mXsfbBYLXHsDS/EMPecJ3aqZ3\n" +
            "Wv7y9IeWz9x6h4/AGM2pSbL+FHy4i55o4486CTKuB/6PEnlLAiVfPDkhDpJo0/ta\n" +
            "n+p25b79tbI2iIoa4VqhkFAXpCdujNc/j7f+5wT+PsandEi3vckAvvZjhmTdreev\n" +
            "+nB/J2uzyFLr+6MUrYkPlOEUOnNImqDeXE/ocPFsTHiigV1I+1CUUgLr2MGuFTFm\n" +
            "ZpQyQ6V9oqNU6av+hsD11GYpV8wi4QqWjeBOQayXJ7vcwqE3igyoBI2vMrpwfLlJ\n" +
            "K127pRfgZn0=\n" +
            "-----END CERTIFICATE-----\n" +
            "</ca>\n" +
            "\n" +
            "<tls-auth>\n" +
            "-----BEGIN OpenVPN Static key V1-----\n" +
            "TLS_AUTH_STATIC_KEY_PLACEHOLDER\n" +
            "-----END OpenVPN Static key V1-----\n" +
            "</tls-auth>\n"
    /**
     * Global mutable list, initially empty; java.util.ArrayList is not thread-safe, so concurrent
     * adds and reads need external locking.
     */
    var LEAVES = ArrayList<String>()
}
