/*
 * Models the Gson-parsed company details reply: a single Result with the company's name,
 * description, status, identity document numbers and bank account details, all as strings.
 */
package com.dradato.networking.response.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class CompanyDetResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    /**
     * Inner class whose fields stay null for any key the reply leaves out.
     */
    public class Result {
        @SerializedName("companyId")
        @Expose
        public String companyId;
        @SerializedName("companyName")
        @Expose
        public String companyName;
        @SerializedName("description")
        @Expose
        public String description;
        @SerializedName("status")
        @Expose
        public String status;
        /**
         * The JSON key "qId" fills the Java field qid, and toString prints it back under the JSON
         * spelling, so search by either name when tracing it.
         */
        @SerializedName("qId")
        @Expose
        public String qid;
        @SerializedName("visaId")
        @Expose
        public String visaId;
        @SerializedName("nameOnAccount")
        @Expose
        public String nameOnAccount;
        @SerializedName("bankName")
        @Expose
        public String bankName;
        /**
         * Account and reference numbers are strings, so leading zeros and non-digit characters
         * from the server survive unchanged.
         */
        @SerializedName("accountNumber")
        @Expose
        public String accountNumber;
        @SerializedName("referenceNumber")
        @Expose
        public String referenceNumber;

        @Override
        public String toString() {
            return "Result{" +
                    "companyId='" + companyId + '\'' +
                    ", companyName='" + companyName + '\'' +
                    ", description='" + description + '\'' +
                    ", status='" + status + '\'' +
                    ", qId='" + qid + '\'' +
                    ", visaId='" + visaId + '\'' +
                    ", nameOnAccount='" + nameOnAccount + '\'' +
                    ", bankName='" + bankName + '\'' +
                    ", accountNumber='" + accountNumber + '\'' +
                    ", referenceNumber='" + referenceNumber + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints the nested Result first and then the base class's string after the closing brace.
        return "CompanyDetResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
